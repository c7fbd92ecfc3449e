package com.selnelia.common;

/**
 * Names of the game's methods that receive the messages sent through U3DInterface.
 */
public class MessageType {
    public static final String ON_GET_INFO = "OnGetInfo";
    public static final String ON_CHANGE_NET_STATE = "OnChangeNetState";
    public static final String ON_CLICK_RETRY = "OnClickRetry";
}
