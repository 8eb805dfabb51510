package com.landaRen.support.utils;

import android.content.Context;

import java.io.File;

public class PathUtils {

    private PathUtils() {
    }

    /**
     * The app's private files directory, ending in a separator.
     */
    public static String getDataFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }
}
