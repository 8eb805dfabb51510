package com.landaRen.support.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Drawables from asset images, such as "sdk/image/common/btn.9.png"; a missing asset gives null.
 * Images are used at their pixel size.
 */
public class DrawableUtils {

    private static final int BLACK = 0xFF000000;
    // Res_png_9patch: a region colour the renderer takes from the image
    private static final int NO_COLOR = 0x00000001;

    private DrawableUtils() {
    }

    public static Drawable getDrawable(Context context, String assetPath) {
        Bitmap bitmap = decode(context, assetPath, null);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable getDrawable(Context context, String assetPath, int width, int height) {
        Bitmap bitmap = decode(context, assetPath, null);
        if (bitmap == null) {
            return null;
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * A nine-patch from an asset. Assets skip aapt, so a raw ".9.png" still has its 1-px border:
     * black marks on the top and left edges stretch, those on the bottom and right edges hold the
     * content. The border is read into a chunk and cropped. An image aapt compiled keeps its chunk.
     */
    public static Drawable getNineDrawable(Context context, String assetPath) {
        Rect padding = new Rect();
        Bitmap bitmap = decode(context, assetPath, padding);
        if (bitmap == null) {
            return null;
        }
        Resources res = context.getResources();
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk == null || !NinePatch.isNinePatchChunk(chunk)) {
            if (bitmap.getWidth() < 3 || bitmap.getHeight() < 3) {
                return new BitmapDrawable(res, bitmap);
            }
            chunk = readBorder(bitmap, padding);
            bitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
        }
        return new NinePatchDrawable(res, bitmap, chunk, padding, null);
    }

    /**
     * Normal, and pressed while touched. Either may be null.
     */
    public static Drawable newSelector(Drawable normal, Drawable pressed) {
        return selector(android.R.attr.state_pressed, normal, pressed);
    }

    public static Drawable newSelectedDrawable(Drawable normal, Drawable selected) {
        return selector(android.R.attr.state_selected, normal, selected);
    }

    public static Drawable newClickedDrawable(Drawable normal, Drawable pressed) {
        return selector(android.R.attr.state_pressed, normal, pressed);
    }

    private static Drawable selector(int state, Drawable normal, Drawable special) {
        StateListDrawable drawable = new StateListDrawable();
        if (special != null) {
            drawable.addState(new int[]{state}, special);
        }
        if (normal != null) {
            drawable.addState(new int[]{}, normal);
        }
        return drawable;
    }

    private static Bitmap decode(Context context, String assetPath, Rect padding) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in, padding, null);
        } catch (IOException e) {
            LogUtils.d("no image " + assetPath);
            return null;
        }
    }

    /**
     * Builds the serialized Res_png_9patch of a raw nine-patch and sets padding from its content
     * marks (from its first stretch region when it has none), in the cropped image's pixels.
     */
    private static byte[] readBorder(Bitmap raw, Rect padding) {
        int w = raw.getWidth() - 2, h = raw.getHeight() - 2;
        int[] top = new int[w], bottom = new int[w], left = new int[h], right = new int[h];
        raw.getPixels(top, 0, w, 1, 0, w, 1);
        raw.getPixels(bottom, 0, w, 1, h + 1, w, 1);
        raw.getPixels(left, 0, 1, 0, 1, 1, h);
        raw.getPixels(right, 0, 1, w + 1, 1, 1, h);
        int[] xDivs = marks(top), yDivs = marks(left);
        int[] xPad = marks(bottom), yPad = marks(right);
        if (xPad.length == 0) xPad = xDivs;
        if (yPad.length == 0) yPad = yDivs;
        padding.set(xPad.length == 0 ? 0 : xPad[0], yPad.length == 0 ? 0 : yPad[0],
                xPad.length == 0 ? 0 : w - xPad[xPad.length - 1], yPad.length == 0 ? 0 : h - yPad[yPad.length - 1]);

        int colors = regions(xDivs, w) * regions(yDivs, h);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length + colors))
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 0).put((byte) xDivs.length).put((byte) yDivs.length).put((byte) colors);
        // the offsets are filled in when the chunk is read
        buffer.putInt(0).putInt(0);
        buffer.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
        buffer.putInt(0);
        for (int x : xDivs) buffer.putInt(x);
        for (int y : yDivs) buffer.putInt(y);
        for (int i = 0; i < colors; i++) buffer.putInt(NO_COLOR);
        return buffer.array();
    }

    /**
     * Start and end (exclusive) of each run of black pixels.
     */
    private static int[] marks(int[] line) {
        int[] runs = new int[line.length + 1];
        int count = 0;
        for (int i = 0; i < line.length; i++) {
            boolean black = line[i] == BLACK;
            boolean wasBlack = i > 0 && line[i - 1] == BLACK;
            if (black != wasBlack) {
                runs[count++] = i;
            }
        }
        if (count % 2 == 1) {
            runs[count++] = line.length;
        }
        int[] result = new int[count];
        System.arraycopy(runs, 0, result, 0, count);
        return result;
    }

    /**
     * Regions along one side, as aapt counts them: an edge that starts or ends a stretch run adds
     * none.
     */
    private static int regions(int[] divs, int size) {
        if (divs.length == 0) {
            return 1;
        }
        int count = divs.length + 1;
        if (divs[0] == 0) count--;
        if (divs[divs.length - 1] == size) count--;
        return count;
    }
}
