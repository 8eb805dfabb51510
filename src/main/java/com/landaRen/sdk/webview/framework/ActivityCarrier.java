/*
 * Shows a named web view full screen by starting WebActivity, with the orientation and web view
 * name as intent extras. The frame and back flag are not sent as extras. They travel in a layout
 * listener wrapped in a binder, which finds the web view's current activity and, if it is a
 * WebActivity, applies the stored values. hide and close also reach the WebActivity through the
 * web view, so they only act once it is that view's activity.
 */
package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.torvinor.support.basewebview.ObjectWrapperForBinder;
import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;
import com.landaRen.sdk.webview.framework.activity.WebActivity;

/**
 * 全屏窗口载体实现类
 */
public class ActivityCarrier implements BaseCarrier {

    private Activity activity;
    private ContentWebView contentWebView;
    private boolean backEnabled;
    private String orientation;
    private GameFrame gameFrame;
    private String name;

    ActivityCarrier(Activity activity, String name, boolean backEnabled, String orientation) {
        this.activity = activity;
        this.backEnabled = backEnabled;
        this.orientation = orientation;
        this.name = name;
        // The web view is looked up by name when the carrier is built. setWebView is empty, so
        // this lookup is the only source.
        this.contentWebView = MiHoYoWebview.get(name).getContentWebView();
    }

    @Override
    public void show() {
        if (activity != null && contentWebView != null) {
            Intent intent = new Intent(activity, WebActivity.class);
            Bundle bundle = new Bundle();
            // The extra key is spelled "oritentation", and the receiving side must read that exact
            // key.
            intent.putExtra("oritentation", orientation);
            intent.putExtra("webview_name", name);
            bundle.putBinder("global_listener", new ObjectWrapperForBinder(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // gameFrame is read when the listener runs, not when show is called, so a
                    // setFrame made just after show still applies.
                    if (contentWebView != null) {
                        Activity activity = contentWebView.getActivity();
                        if (activity instanceof WebActivity) {
                            ((WebActivity) activity).setFrame(gameFrame);
                        }
                        if (activity instanceof WebActivity) {
                            ((WebActivity) activity).setBackEnabled(backEnabled);
                        }
                    }
                }
            }));
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    @Override
    public void hide() {
        if (contentWebView != null) {
            Activity activity = contentWebView.getActivity();
            if (activity instanceof WebActivity) {
                ((WebActivity) activity).hide();
            }
        }
    }

    @Override
    public void setFrame(GameFrame gameFrame) {
        this.gameFrame = gameFrame;
    }

    @Override
    public void close() {
        if (contentWebView != null) {
            Activity activity = contentWebView.getActivity();
            if (activity instanceof WebActivity) {
                ((WebActivity) activity).close();
            }
        }
    }

    @Override
    public void setWebView(ContentWebView contentWebView) {
    }
}
