/*
 * Shows a content web view in a full-screen, transparent activity. The view comes from a holder
 * looked up by the "webview_name" intent extra, and the activity finishes at once if that extra or
 * the holder is missing. onCreate attaches the view and applies immersive and cutout settings, an
 * optional orientation and layout listeners. onWindowFocusChanged reapplies immersive mode on
 * every focus change. setFrame repositions and resizes the web view on the main thread, hide and
 * close both finish the activity, and onDestroy destroys the web view.
 */
package com.landaRen.sdk.webview.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.torvinor.support.basewebview.ObjectWrapperForBinder;
import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.support.utils.StatusBarUtils;

public class WebActivity extends Activity {

    private ContentWebView contentWebView;
    private Handler mainHandler;
    /**
     * Defaults to true, so back navigates web history before closing unless disabled.
     */
    private boolean backEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by setFrame to run layout changes on the main thread.
        mainHandler = new Handler(getMainLooper());
        Intent intent = getIntent();

        if (intent == null || !intent.hasExtra("webview_name")) {
            finish();
            return;
        }

        String holderKey = intent.getStringExtra("webview_name");
        ContentWebViewHolder holder = MiHoYoWebview.get(holderKey);
        if (holder == null) {
            finish();
            return;
        }

        contentWebView = holder.getContentWebView();
        // The holder's existing web view is reused and told which activity now hosts it.
        contentWebView.setActivity(this);

        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // A transparent background and status bar let whatever is behind show around the web view.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //设置状态栏透明

        StatusBarUtils.setTransparent(this);
        hideSystemUI();

        this.setContentView(contentWebView);

        if (Build.VERSION.SDK_INT >= 28) {
            View decorView = window.getDecorView();
            // This replaces the flags set by hideSystemUI with layout-only ones; the bars are
            // hidden again on the next focus change.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Short-edges mode lets content extend into the cutout area along the short screen
            // edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }

        // 解析屏幕方向
        if (intent.hasExtra("oritentation")) {
            String direction = intent.getStringExtra("oritentation");
            if (TextUtils.equals(com.landaRen.sdk.webview.constants.Window.WinDirection.LANDSCAPE.get(), direction)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (TextUtils.equals(com.landaRen.sdk.webview.constants.Window.WinDirection.PORTRAIT.get(), direction)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A listener arrives only inside an ObjectWrapperForBinder; if its data is a global
            // layout listener, it is called on every layout of this window.
            IBinder binder = bundle.getBinder("global_listener");
            if (binder instanceof ObjectWrapperForBinder) {
                ObjectWrapperForBinder objectWrapperForBinder = (ObjectWrapperForBinder) binder;
                Object data = objectWrapperForBinder.getData();
                if (data instanceof ViewTreeObserver.OnGlobalLayoutListener) {
                    window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ((ViewTreeObserver.OnGlobalLayoutListener) data).onGlobalLayout();
                        }
                    });
                }
            }
        }

        // The web view's own keyboard listener for this activity is registered last.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(contentWebView.getGlobalLayoutListener(WebActivity.this));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentWebView != null) {
            contentWebView.destroy();
        }
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }


    /**
     * Same effect as close: the activity finishes.
     */
    public void hide() {
        this.finish();
    }

    public void setFrame(final GameFrame frame) {
        // The null check runs inside the posted task, so a null frame posts a task that does
        // nothing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (frame == null) {
                    return;
                }


                // Position is a translation of the view, and size is set through its layout
                // params.
                contentWebView.setX(frame.getX());
                contentWebView.setY(frame.getY());
                ViewGroup.LayoutParams layoutParams =  contentWebView.getLayoutParams();
                layoutParams.width =  frame.getWidth();
                layoutParams.height = frame.getHeight();
                contentWebView.setLayoutParams(layoutParams);
            }
        });
    }

    public void close() {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        if (!backEnabled) {
            return;
        }

        // Web history is stepped back while possible; otherwise the activity closes normally.
        if (contentWebView != null &&  contentWebView.getWebView().canGoBack()) {
            contentWebView.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, hides the bars again.
        hideSystemUI();
    }

}
