package com.landaRen.support.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Plain runtime-permission checks; the result of a request arrives in the activity's
 * onRequestPermissionsResult.
 */
public class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when already granted; otherwise asks for it with requestCode and answers false.
     */
    public static boolean checkPermission(Activity activity, int requestCode, String permission) {
        if (checkPermission(activity, permission)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    public static boolean checkShow(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
