package com.landaRen.support.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Image files made smaller; the copy keeps the source's format, JPEG for all but PNG and WebP.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * From the image's content, or from the file name when it can't be read.
     */
    public static Bitmap.CompressFormat getFormat(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String type = (options.outMimeType != null ? options.outMimeType : path).toLowerCase(Locale.ROOT);
        if (type.endsWith("png")) {
            return Bitmap.CompressFormat.PNG;
        }
        if (type.endsWith("webp")) {
            return Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    /**
     * Writes dst at scale times the source's width and height.
     */
    public static void compressByResolution(String src, String dst, double scale) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            LogUtils.d("compress: no image " + src);
            return;
        }
        int width = Math.max(1, (int) (bitmap.getWidth() * scale));
        int height = Math.max(1, (int) (bitmap.getHeight() * scale));
        write(Bitmap.createScaledBitmap(bitmap, width, height, true), getFormat(src), 100, dst);
    }

    /**
     * Writes dst at the given quality (0-100); PNG ignores it.
     */
    public static void compressByQuality(String src, String dst, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            LogUtils.d("compress: no image " + src);
            return;
        }
        write(bitmap, getFormat(src), quality, dst);
    }

    /**
     * A failed write leaves no file, so no empty copy stands in for the image.
     */
    private static void write(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String dst) {
        boolean written = false;
        try (OutputStream out = new FileOutputStream(dst)) {
            written = bitmap.compress(format, quality, out);
        } catch (Exception e) {
            LogUtils.d("compress: write failed " + dst, e);
        }
        if (!written) {
            new File(dst).delete();
        }
    }
}
