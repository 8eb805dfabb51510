/*
 * Level-filtered wrapper over android.util.Log with a per-level static switch and a tag built from
 * the calling class, method and line. init reads one row from a content provider; the string it
 * holds can switch on extra levels here and in LogUtils, and can turn on "up" mode, which writes
 * debug and verbose output at info level. Until init runs, only info, warn, error and wtf are
 * written, under the default tag. The switches are plain static fields, so every thread sees the
 * same settings once they are set.
 */
package com.torvinor.framework.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.landaRen.support.utils.LogUtils;

public class ComboLog {

    /**
     * Prefix for every tag; init replaces it before its first log call, so "init log" already
     * carries the new prefix.
     */
    private static String tag = "TorviNor";
    /**
     * Defaults keep verbose and debug off; only setDebugLog turns them on.
     */
    private static boolean allowV = false, allowD = false, allowI = true, allowW = true, allowE = true, allowWtf = true;
    /**
     * When true, d and v write with Log.i, so the lines show up even where debug and verbose
     * levels are filtered out.
     */
    private static boolean isLogUp = false;

    private static final String PROVIDER_URI = "content://com.torvinor.framework.control/info/1";
    private static final String PROVIDER_COL = "combo_log";

    private ComboLog() {
    }

    /**
     * Returns true only when the provider string turns on verbose logging; a failed query, a
     * missing provider, no rows or an empty value leave the defaults and return false. setDebugLog
     * only ever sets flags to true, so a later init can add levels but never remove them.
     */
    public static boolean init(Context context, String initTag) {
        tag = initTag;
        i("init log");
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String logControlInfo = null;
        boolean isDebugMode = false;
        try {
            // A query failure is logged and leaves cursor null, which falls through to the default
            // return.
            cursor = contentResolver.query(Uri.parse(PROVIDER_URI), null, null,
                    null, null);
        } catch (Exception e) {
            w("init client log Exception: " + e.toString());
        }
        if (null != cursor && cursor.getCount() > 0) {
            // Only the first row is read; any further rows are ignored.
            if (cursor.moveToNext()) {
                logControlInfo = cursor.getString(cursor
                        .getColumnIndex(PROVIDER_COL));
            }
            cursor.close();
            i("client logcontrol info: " + logControlInfo);
            if (TextUtils.isEmpty(logControlInfo)) {
                return isDebugMode;
            }
            isDebugMode = setDebugLog(logControlInfo);
        } else if (null != cursor) {
            cursor.close();
        }
        return isDebugMode;
    }

    /**
     * Matches by substring, so letters anywhere count: "dw" turns on debug and warn, and "d,up"
     * turns on debug plus up mode. "all" turns on the five level switches in both classes and up
     * mode. The return is allowV, so for "d,up" it stays false unless verbose was already on.
     */
    private static boolean setDebugLog(String providerValue) {
        if (providerValue.contains("all")) {
            allowV = allowD = allowI = allowW = allowE = true;
            LogUtils.allowV = LogUtils.allowD = LogUtils.allowI = LogUtils.allowW = LogUtils.allowE = true;
            isLogUp = true;
        } else {
            if (providerValue.contains("v")) {
                allowV = true;
                LogUtils.allowV = true;
            }
            if (providerValue.contains("d")) {
                allowD = true;
                LogUtils.allowD = true;
            }
            if (providerValue.contains("i")) {
                allowI = true;
                LogUtils.allowI = true;
            }
            if (providerValue.contains("w")) {
                allowW = true;
                LogUtils.allowW = true;
            }
            if (providerValue.contains("e")) {
                allowE = true;
                LogUtils.allowE = true;
            }
        }

        if (providerValue.contains("up")) {
            isLogUp = true;
        }
        return allowV;
    }

    private static String generateTag() {
        // Index 4 assumes exactly one ComboLog method sits between the caller and generateTag.
        // Calling this through another helper would report the wrong frame. The tag looks like
        // "TorviNor Foo.bar(L:42)".
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String callerClazzName = caller.getClassName();
        // Keeps only the simple class name, so "com.example.Foo" becomes "Foo"; a nested class
        // keeps its "Outer$Inner" form.
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        String tag = String.format("%s.%s(L:%d)", callerClazzName, caller.getMethodName(), caller.getLineNumber());
        // With a null prefix, the tag is the caller part alone.
        tag = ComboLog.tag == null ? tag : ComboLog.tag + " " + tag;
        return tag;
    }

    public static void d(String content) {
        if (!allowD) return;

        String tag = generateTag();

        if (isLogUp) {
            Log.i(tag, content);
        } else {
            Log.d(tag, content);
        }
    }

    public static void d(String content, Throwable tr) {
        if (!allowD) return;

        String tag = generateTag();

        if (isLogUp) {
            Log.i(tag, content, tr);
        } else {
            Log.d(tag, content, tr);
        }
    }

    /**
     * Error output ignores isLogUp and always uses Log.e.
     */
    public static void e(String content) {
        if (!allowE) return;

        String tag = generateTag();
        Log.e(tag, content);
    }

    public static void e(String content, Throwable tr) {
        if (!allowE) return;

        String tag = generateTag();

        Log.e(tag, content, tr);
    }

    public static void i(String content) {
        if (!allowI) return;

        String tag = generateTag();

        Log.i(tag, content);
    }

    public static void i(String content, Throwable tr) {
        if (!allowI) return;

        String tag = generateTag();

        Log.i(tag, content, tr);
    }

    public static void v(String content) {
        if (!allowV) return;

        String tag = generateTag();
        if (isLogUp) {
            Log.i(tag, content);
        } else {
            Log.v(tag, content);
        }
    }

    public static void v(String content, Throwable tr) {
        if (!allowV) return;

        String tag = generateTag();


        if (isLogUp) {
            Log.i(tag, content, tr);
        } else {
            Log.v(tag, content, tr);
        }
    }

    public static void w(String content) {
        if (!allowW) return;

        String tag = generateTag();

        Log.w(tag, content);
    }

    public static void w(String content, Throwable tr) {
        if (!allowW) return;

        String tag = generateTag();
        Log.w(tag, content, tr);
    }

    /**
     * Logs only the throwable, with no message text.
     */
    public static void w(Throwable tr) {
        if (!allowW) return;

        String tag = generateTag();
        Log.w(tag, tr);
    }

    /**
     * allowWtf starts true and nothing in the class assigns it again, so wtf output cannot be
     * switched off.
     */
    public static void wtf(String content) {
        if (!allowWtf) return;

        String tag = generateTag();
        Log.wtf(tag, content);
    }


    public static void wtf(String content, Throwable tr) {
        if (!allowWtf) return;

        String tag = generateTag();
        Log.wtf(tag, content, tr);
    }


}
