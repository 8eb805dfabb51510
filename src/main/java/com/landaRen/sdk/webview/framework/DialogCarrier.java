/*
 * Shows the web view inside a WebDialog built with the back flag, and hands each carrier call on
 * to that dialog.
 */
package com.landaRen.sdk.webview.framework;

import android.app.Activity;

import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;

/**
 * 对话框载体实现类
 */
public class DialogCarrier implements BaseCarrier {

    private WebDialog webDialog;

    DialogCarrier(Activity activity, boolean backEnabled) {
        webDialog = new WebDialog(activity, backEnabled);
    }

    @Override
    public void setWebView(ContentWebView contentWebView) {
        if (webDialog != null) {
            webDialog.setContentView(contentWebView);
        }
    }

    @Override
    public void show() {
        webDialog.show();
    }

    @Override
    public void hide() {
        webDialog.hide();
    }

    @Override
    public void setFrame(GameFrame gameFrame) {
        if (webDialog != null) {
            webDialog.setFrame(gameFrame);
        }
    }

    @Override
    public void close() {
        webDialog.close();
    }
}
