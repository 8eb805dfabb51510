package com.landaRen.support.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device facts sent in request headers. Every answer is non-null, since callers URL-encode them.
 */
public class DeviceUtils {

    private static final String SP_NAME = "combo_sdk_device";
    private static final String KEY_DEVICE_ID = "device_id";
    private static String deviceId;

    private DeviceUtils() {
    }

    /**
     * A per-install id: the ANDROID_ID, or a random UUID where there is none, kept in preferences
     * so that it stays the same across starts.
     */
    public static synchronized String getDeviceID(Context context) {
        if (!TextUtils.isEmpty(deviceId)) return deviceId;
        if (context == null) return "";
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
            }
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        deviceId = id;
        return id;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * The name the user gave the device, else its model.
     */
    public static String getUserName(Context context) {
        String name = null;
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            }
            if (TextUtils.isEmpty(name)) {
                name = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
            }
        }
        return TextUtils.isEmpty(name) ? getDeviceModel() : name;
    }
}
