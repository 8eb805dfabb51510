/*
 * Hosts the Unity player and passes each lifecycle and system callback on to the matching static
 * method of ComboForUnity, always after the superclass has handled it.
 */
package com.landaren.torvinor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class TorviNorActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every activity creation, so a recreated activity calls TorviNor.init again with
        // the new instance.
        ComboForUnity.init(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        ComboForUnity.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        ComboForUnity.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ComboForUnity.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        ComboForUnity.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        ComboForUnity.onStop();
    }

    @Override
    public void onDestroy() {
        // ComboForUnity.onDestroy runs after super, so it is the last step of this activity's
        // teardown.
        super.onDestroy();
        ComboForUnity.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ComboForUnity.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The same requestCode and arrays are forwarded unchanged, so ComboForUnity receives
        // results for permission requests made by any code in this activity.
        ComboForUnity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ComboForUnity.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ComboForUnity.onDetachedFromWindow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data can be null when the started activity returns no result Intent, and it is forwarded
        // as is.
        ComboForUnity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // outState already holds what super saved, including view hierarchy state, when it is
        // passed on.
        ComboForUnity.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This runs only for configuration changes the manifest declares the activity handles.
        // Other changes recreate the activity, which runs onCreate and ComboForUnity.init again.
        ComboForUnity.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super handles back first, so ComboForUnity is notified after whatever the superclass did
        // with the press.
        ComboForUnity.onBackPressed();
    }
}
