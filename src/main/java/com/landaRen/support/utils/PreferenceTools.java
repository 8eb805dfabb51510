/*
 * Reads and writes single values in private SharedPreferences files opened by name, and the
 * overloads without spName use the combo_sdk_sp file. Writes go through apply, so a later read in
 * the same process sees the new value at once while the disk write finishes in the background.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helpers; the forms without a file name use the SDK's default file.
 */
public class PreferenceTools {

    private static final String DEFAULT_SP = "combo_sdk_sp";

    private PreferenceTools() {
    }

    private static SharedPreferences sp(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, DEFAULT_SP, key);
    }

    public static String getString(Context context, String spName, String key) {
        // A missing key reads as an empty string.
        return sp(context, spName).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        saveString(context, DEFAULT_SP, key, value);
    }

    public static void saveString(Context context, String spName, String key, String value) {
        sp(context, spName).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // The boolean methods only use the default file, and a missing key reads as false, so
        // contaisKey is the way to tell unset from false.
        return sp(context, DEFAULT_SP).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context, DEFAULT_SP).edit().putBoolean(key, value).apply();
    }

    public static boolean contaisKey(Context context, String key) {
        return sp(context, DEFAULT_SP).contains(key);
    }
}
