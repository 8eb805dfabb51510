/*
 * Each method passes its arguments unchanged to the matching ComboLog method, including the
 * Throwable variants. Nothing is filtered or formatted here, so ComboLog alone decides whether a
 * message is written.
 */
package com.landaRen.sdk.webview.common.utils;

import com.torvinor.framework.utils.ComboLog;

/**
 * The web view's log, written through the framework's ComboLog and its switches.
 */
public class LogUtils {

    private LogUtils() {
    }

    public static void d(String msg) {
        ComboLog.d(msg);
    }

    public static void d(String msg, Throwable t) {
        ComboLog.d(msg, t);
    }

    public static void i(String msg) {
        ComboLog.i(msg);
    }

    public static void i(String msg, Throwable t) {
        ComboLog.i(msg, t);
    }

    public static void w(String msg) {
        ComboLog.w(msg);
    }

    public static void w(Throwable t) {
        ComboLog.w(t);
    }

    public static void e(String msg) {
        ComboLog.e(msg);
    }
}
