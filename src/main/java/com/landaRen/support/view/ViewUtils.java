/*
 * Static factories for centred TextViews sized in pixels or scaled pixels, and for ImageViews
 * filled from DrawableUtils by drawable name and size.
 */
package com.landaRen.support.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.landaRen.support.utils.DrawableUtils;

public class ViewUtils {

  public static TextView createTextView(Context context, int textSize, int color) {
    // Passes null text, which TextView shows as empty.
    return createTextView(context, textSize, color, null);
  }

  public static TextView createTextView(Context context, int textSize, int color, String text) {
    TextView textview = new TextView(context);
    // COMPLEX_UNIT_PX takes textSize as raw pixels, so 24 stays 24 px on every density.
    // createTextViewSP passes SP instead and follows the user's font scale.
    textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    textview.setTextColor(color);
    textview.setText(text);
    textview.setGravity(Gravity.CENTER);
    return textview;
  }

  public static TextView createTextViewSP(Context context, int textSize, int color, String text) {
    TextView textview = new TextView(context);
    textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    textview.setTextColor(color);
    textview.setText(text);
    textview.setGravity(Gravity.CENTER);
    return textview;
  }

  public static ImageView createImageView(
      Context context, String drawableName, int width, int height) {
    ImageView image = new ImageView(context);
    // Width and height go to DrawableUtils along with the name; the ImageView itself gets no
    // layout size here.
    image.setImageDrawable(
        DrawableUtils.getDrawable(context, drawableName, width, height));
    return image;
  }
}
