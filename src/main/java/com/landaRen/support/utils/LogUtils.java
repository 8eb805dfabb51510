/*
 * Writes tagged lines through android.util.Log, and each level is guarded by its public static
 * switch, so other code can turn levels on or off at run time; wtf has no switch.
 */
package com.landaRen.support.utils;

import android.util.Log;

/**
 * Tagged wrapper over android.util.Log for the support library. ComboLog copies its switches
 * here; by default info, warn and error are on.
 */
public class LogUtils {

    private static final String TAG = "TorviNorSupport";
    /**
     * Debug is off by default, so the d calls from the other utilities log nothing until allowD is
     * set to true.
     */
    public static boolean allowV = false, allowD = false, allowI = true, allowW = true, allowE = true;

    private LogUtils() {
    }

    public static void d(String content) {
        // String.valueOf turns a null message into the text "null" instead of handing null to Log.
        if (allowD) Log.d(TAG, String.valueOf(content));
    }

    public static void d(String content, Throwable tr) {
        if (allowD) Log.d(TAG, String.valueOf(content), tr);
    }

    public static void i(String content) {
        if (allowI) Log.i(TAG, String.valueOf(content));
    }

    public static void w(String content, Throwable tr) {
        if (allowW) Log.w(TAG, String.valueOf(content), tr);
    }

    public static void e(String content) {
        if (allowE) Log.e(TAG, String.valueOf(content));
    }

    public static void e(String content, Throwable tr) {
        if (allowE) Log.e(TAG, String.valueOf(content), tr);
    }

    public static void wtf(String content, Throwable tr) {
        Log.wtf(TAG, String.valueOf(content), tr);
    }
}
