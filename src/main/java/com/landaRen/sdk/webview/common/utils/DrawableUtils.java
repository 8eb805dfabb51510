/*
 * Loads asset images as drawables and builds button backgrounds that change with state. The first
 * three methods pass straight through to the support library's DrawableUtils. The three-state
 * variant builds its StateListDrawable here.
 */
package com.landaRen.sdk.webview.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Drawables from asset images (null when the asset is missing) and the button states built on
 * them.
 */
public class DrawableUtils {

    private DrawableUtils() {
    }

    public static Drawable getDrawable(Context context, String assetPath) {
        return com.landaRen.support.utils.DrawableUtils.getDrawable(context, assetPath);
    }

    public static Drawable getDrawable(Context context, String assetPath, int width, int height) {
        return com.landaRen.support.utils.DrawableUtils.getDrawable(context, assetPath, width, height);
    }

    public static Drawable newClickedDrawable(Drawable normal, Drawable pressed) {
        return com.landaRen.support.utils.DrawableUtils.newClickedDrawable(normal, pressed);
    }

    /**
     * Selected means unavailable here, and wins over pressed.
     */
    public static Drawable newClickedDrawable(Drawable normal, Drawable pressed, Drawable unavailable) {
        // States are matched in the order they are added, so selected is checked before pressed.
        // The empty state set is added last and matches any state.
        StateListDrawable drawable = new StateListDrawable();
        // A null drawable leaves its state out. For example, with unavailable null, a selected
        // view shows normal, or pressed while it is pressed.
        if (unavailable != null) {
            drawable.addState(new int[]{android.R.attr.state_selected}, unavailable);
        }
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (normal != null) {
            drawable.addState(new int[]{}, normal);
        }
        return drawable;
    }
}
