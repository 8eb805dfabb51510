package com.landaRen.support.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Images given as base64 text, with or without the "data:image/png;base64," prefix.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Writes the decoded bytes to savePath; false when the text or the file fails.
     */
    public static boolean decoderBase64File(String base64, String savePath) {
        try {
            byte[] data = decode(base64);
            File file = new File(savePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            return true;
        } catch (Exception e) {
            LogUtils.d("base64 to file failed: " + savePath, e);
            return false;
        }
    }

    /**
     * Null when the text is no image.
     */
    public static Bitmap base64String2Bitmap(String base64) {
        try {
            byte[] data = decode(base64);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            LogUtils.d("base64 to bitmap failed", e);
            return null;
        }
    }

    private static byte[] decode(String base64) {
        int start = base64.indexOf("base64,");
        return Base64.decode(start < 0 ? base64 : base64.substring(start + 7), Base64.DEFAULT);
    }
}
