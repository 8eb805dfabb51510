package com.landaRen.sdk.webview.common.utils;

import com.unity3d.player.UnityPlayer;

/**
 * Messages to the game object of a web view.
 */
public class UnityUtils {

    private UnityUtils() {
    }

    public static void sendUnityMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
