package com.landaRen.sdk.webview.framework;

import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;

/**
 * What shows a ContentWebView: a dialog over the game, or an activity of its own.
 */
public interface BaseCarrier {
    void show();

    void hide();

    void setFrame(GameFrame gameFrame);

    void close();

    void setWebView(ContentWebView contentWebView);
}
