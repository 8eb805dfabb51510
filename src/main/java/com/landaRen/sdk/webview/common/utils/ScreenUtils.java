/*
 * Scales sizes on the 750-unit design through the support library's ScreenUtils, and reads the
 * orientation from the context's current configuration.
 */
package com.landaRen.sdk.webview.common.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Sizes on the 750-unit design, and the screen's orientation.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getPx(Context context, int designPx) {
        return com.landaRen.support.utils.ScreenUtils.getDesignPx(context, designPx);
    }

    /**
     * A square or undefined orientation answers false both here and in isLandscape.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
