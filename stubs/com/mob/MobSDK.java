/*
 * Stand-in for MobSDK, the base of the ShareSDK sharing library (not on Maven Central). It keeps
 * the app's context and key, and records the user's answer to the privacy policy; ShareSDK's
 * platforms share only after init and a granted policy.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;
    private static String appKey;
    private static String appSecret;
    private static boolean policyGranted;

    public static void init(Context ctx, String key, String secret) {
        context = ctx.getApplicationContext();
        appKey = key;
        appSecret = secret;
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        if (context == null) {
            if (callback != null) callback.onFailure(new IllegalStateException("MobSDK not initialised"));
            return;
        }
        policyGranted = granted;
        if (callback != null) callback.onComplete(null);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }
}
