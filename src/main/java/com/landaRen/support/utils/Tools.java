package com.landaRen.support.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tools {

    /**
     * File names of the fonts that are completely downloaded; only those are applied.
     */
    public static final List<String> readyFonts = new CopyOnWriteArrayList<>();

    private Tools() {
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String readByIs(InputStream is) throws IOException {
        try (InputStream in = is; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static boolean isAssetsExits(Context context, String assetPath) {
        try {
            context.getAssets().open(assetPath).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static Typeface createTypeface(Context context, String fontPath) {
        return Typeface.createFromFile(fontPath);
    }

    public static void applyFont(View root, String fontPath, Typeface typeface) {
        applyFont(root, fontPath, typeface, null);
    }

    /**
     * Sets the typeface on every TextView under root, except those whose id is in skipIds, and
     * only when the font file is one of the completely downloaded ones.
     */
    public static void applyFont(View root, String fontPath, Typeface typeface, List<Integer> skipIds) {
        if (typeface == null || root == null || !readyFonts.contains(new File(fontPath).getName())) {
            return;
        }
        if (skipIds != null && skipIds.contains(root.getId())) {
            return;
        }
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(typeface);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), fontPath, typeface, skipIds);
            }
        }
    }

    /**
     * A language table, a flat JSON object of texts: read from filePath when that file exists,
     * else from the asset assetPath. Null when neither can be read.
     */
    public static Map<String, String> parseS(Context context, String filePath, String assetPath) {
        try {
            String json = null;
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                json = readByIs(new FileInputStream(filePath));
            } else if (!TextUtils.isEmpty(assetPath)) {
                json = readByIs(context.getAssets().open(assetPath));
            }
            return GsonUtils.toMaps(json);
        } catch (IOException e) {
            LogUtils.d("parse s failed: " + filePath + " " + assetPath, e);
            return null;
        }
    }
}
