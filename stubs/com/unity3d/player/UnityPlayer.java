/*
 * Stand-in for Unity's player (the game engine that hosts this SDK, which no registry serves).
 * It holds only the members the SDK calls: the current activity, and UnitySendMessage, which
 * prints the message it would deliver to the game object as one line on standard output.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
