/*
 * Mirrors a host Activity's lifecycle, result and back-press callbacks, so an implementer receives
 * the same arguments the Activity got.
 */
package com.torvinor.framework.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The Activity callbacks that FrameworkHandler forwards to every module.
 */
public interface AppLifecycle {
    void onStart();

    void onResume();

    void onRestart();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    /**
     * grantResults matches permissions index by index.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

    void onBackPressed();
}
