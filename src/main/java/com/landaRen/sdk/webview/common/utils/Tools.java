package com.landaRen.sdk.webview.common.utils;

import android.content.Context;

import com.torvinor.support.base.utils.DeviceUtils;

public class Tools {

    private Tools() {
    }

    /**
     * "WiFi", "2G", "3G", "4G", "5G" or "other".
     */
    public static String getNetworkType(Context context) {
        return DeviceUtils.Companion.getNetworkType(context);
    }
}
