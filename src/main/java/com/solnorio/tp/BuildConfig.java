package com.solnorio.tp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dlghzz.tp8";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jxxj10510001";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.1";
  public static final String loginUrl = "http://login.example/apil/a11100";
  public static final String productCode = "YOUR_PRODUCT_CODE";
  public static final String productKey = "YOUR_PRODUCT_KEY";
  public static final String protocol = "11100";
  public static final String sPackage = "11110001";
}
