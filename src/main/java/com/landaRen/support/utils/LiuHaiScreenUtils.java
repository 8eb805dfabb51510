package com.landaRen.support.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Notch (刘海) screens.
 */
public class LiuHaiScreenUtils {

    private LiuHaiScreenUtils() {
    }

    /**
     * When useNotch is true, the window also lays out in the notch area along the short edges.
     */
    public static void deal(Activity activity, boolean useNotch) {
        if (useNotch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }
}
