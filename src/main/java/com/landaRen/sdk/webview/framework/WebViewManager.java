/*
 * One shared instance hands each new VideoEnabledWebView to the support library's WebViewManager
 * for its standard settings. It also passes web views back to that manager for teardown. It keeps
 * no state of its own.
 */
package com.landaRen.sdk.webview.framework;

import android.content.Context;
import android.webkit.WebView;

import com.torvinor.support.basewebview.VideoEnabledWebView;

/**
 * The web views of the game's pages, with the support library's standard settings.
 */
public class WebViewManager {
    private static final WebViewManager INSTANCE = new WebViewManager();

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    public VideoEnabledWebView getWebView(Context context) {
        return com.landaRen.support.view.WebViewManager.getInstance().getWebview(new VideoEnabledWebView(context));
    }

    public void onDestroy(WebView webView) {
        com.landaRen.support.view.WebViewManager.getInstance().onDestroy(webView);
    }
}
