package com.landaRen.support.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Sizes are given on a 750-unit design and scaled to the shorter side of the real display, so the
 * layout keeps its proportions in either orientation.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getDesignPx(Context context, int px) {
        return getDesignPx(context, (float) px);
    }

    public static int getDesignPx(Context context, float px) {
        DisplayMetrics dm = getRealMetrics(context);
        return (int) (px / 750f * Math.min(dm.widthPixels, dm.heightPixels));
    }

    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    // Real metrics include the system bars.
    private static DisplayMetrics getRealMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }
}
