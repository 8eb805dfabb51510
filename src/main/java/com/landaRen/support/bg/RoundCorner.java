/*
 * Rounded GradientDrawable. The two-argument form fills and takes radius second. The
 * three-argument form only strokes, takes radius first, and leaves the inside unpainted.
 */
package com.landaRen.support.bg;

import android.graphics.drawable.GradientDrawable;

/**
 * A rounded rectangle: filled, or only outlined.
 */
public class RoundCorner extends GradientDrawable {

    public RoundCorner(int fillColor, int radius) {
        setCornerRadius(radius);
        setColor(fillColor);
    }

    public RoundCorner(int radius, int strokeWidth, int strokeColor) {
        setCornerRadius(radius);
        setStroke(strokeWidth, strokeColor);
    }
}
