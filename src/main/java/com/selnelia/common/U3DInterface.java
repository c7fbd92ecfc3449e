package com.selnelia.common;

import com.unity3d.player.UnityPlayer;

/**
 * Hands messages to the game object that receives the SDK's calls.
 */
public class U3DInterface {
    public static final String GAME_OBJECT = "SDKManager";

    public static void SendMessage(String method, String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
    }
}
