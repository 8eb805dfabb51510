/*
 * Static entry point that forwards each call, arguments unchanged, to the FrameworkHandler
 * singleton from Companion.getInstance(). setActivity is the one exception and goes to the
 * SDKConfig singleton instead. The class holds no state of its own, so any ordering or threading
 * rules are those of the singletons it reaches. Its parameters mirror Application and Activity
 * callbacks (Context, Application, Intent, Bundle, Configuration and permission results), so a
 * host app can call one method from each matching override.
 */
package com.torvinor.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.framework.base.SDKConfig;

public class TorviNor {

    /**
     * Private so the class is used only through its static methods.
     */
    private TorviNor() {
    }

    public static void attachBaseContext(Context context) {
        FrameworkHandler.Companion.getInstance().attachBaseContext(context);
    }

    public static void appOnCreate(Application app) {
        FrameworkHandler.Companion.getInstance().appOnCreate(app);
    }

    public static void onAppForward() {
        FrameworkHandler.Companion.getInstance().onAppForward();
    }

    public static void onAppBackground() {
        FrameworkHandler.Companion.getInstance().onAppBackground();
    }

    /**
     * Both the activity and the callback go to the handler as given; nothing here checks them for
     * null.
     */
    public static void init(Activity activity, ComboCallback callback) {
        FrameworkHandler.Companion.getInstance().init(activity, callback);
    }

    /**
     * The handler's string is returned as is, so a null or empty result reaches the caller
     * untouched.
     */
    public static String invokeReturn(String funcName, String params) {
        return FrameworkHandler.Companion.getInstance().invokeReturn(funcName, params);
    }

    public static void invoke(String funcName, String params) {
        FrameworkHandler.Companion.getInstance().invoke(funcName, params);
    }

    /**
     * Unlike its neighbours, this targets SDKConfig rather than FrameworkHandler, so the handler
     * gets no call here.
     */
    public static void setActivity(Activity activity) {
        SDKConfig.Companion.getInstance().setActivity(activity);
    }

    public static void onStart() {
        FrameworkHandler.Companion.getInstance().onStart();
    }

    public static void onResume() {
        FrameworkHandler.Companion.getInstance().onResume();
    }

    public static void onRestart() {
        FrameworkHandler.Companion.getInstance().onRestart();
    }

    public static void onPause() {
        FrameworkHandler.Companion.getInstance().onPause();
    }

    public static void onStop() {
        FrameworkHandler.Companion.getInstance().onStop();
    }

    public static void onDestroy() {
        FrameworkHandler.Companion.getInstance().onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        FrameworkHandler.Companion.getInstance().onNewIntent(intent);
    }

    /**
     * Both arrays are passed by reference, in the same order the system delivered them.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FrameworkHandler.Companion.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FrameworkHandler.Companion.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onSaveInstanceState(Bundle outState) {
        FrameworkHandler.Companion.getInstance().onSaveInstanceState(outState);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        FrameworkHandler.Companion.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onBackPressed() {
        FrameworkHandler.Companion.getInstance().onBackPressed();
    }

    public static void onAttachedToWindow() {
        FrameworkHandler.Companion.getInstance().onAttachedToWindow();
    }

    public static void onDetachedFromWindow() {
        FrameworkHandler.Companion.getInstance().onDetachedFromWindow();
    }
}
