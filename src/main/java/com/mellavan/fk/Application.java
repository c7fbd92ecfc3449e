/*
 * Application class whose onCreate only forwards to the QuickSdk base application.
 */
package com.mellavan.fk;

import com.quicksdk.QuickSdkApplication;

public class Application extends QuickSdkApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
