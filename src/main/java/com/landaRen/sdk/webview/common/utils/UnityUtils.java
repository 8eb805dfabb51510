package com.landaRen.sdk.webview.common.utils;

import com.unity3d.player.UnityPlayer;

/**
 * Messages to the game object of a web view; a host without Unity only logs them.
 */
public class UnityUtils {

    private UnityUtils() {
    }

    public static void sendUnityMessage(String gameObject, String method, String message) {
        try {
            UnityPlayer.UnitySendMessage(gameObject, method, message);
        } catch (Throwable t) {
            LogUtils.d("no Unity for " + gameObject + " " + method, t);
        }
    }
}
