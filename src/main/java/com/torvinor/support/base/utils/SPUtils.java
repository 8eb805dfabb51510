/*
 * Process-wide singleton over a private SharedPreferences file that holds long values. getInstance
 * is synchronized, so concurrent first calls create only one instance.
 */
package com.torvinor.support.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The support library's own preferences file.
 */
public class SPUtils {

    private static SPUtils instance;
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences("combo_sdk_support", Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used to open the file.
            instance = new SPUtils(context);
        }
        return instance;
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void put(String key, long value) {
        // apply writes to disk in the background, but getLong sees the new value at once.
        sp.edit().putLong(key, value).apply();
    }
}
