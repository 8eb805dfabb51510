package com.torvinor.support.basewebview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of the SDK's pages; its WebViewChromeClient shows the page's full-screen video
 * over it.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }
}
