/*
 * Divides pixels by the system density: 300 px at density 3.0 gives 100 dp.
 */
package com.landaRen.sdk.webview.common.utils;

import android.content.res.Resources;

public class PixelUtils {

    private PixelUtils() {
    }

    public static float toDIPFromPixel(int px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
