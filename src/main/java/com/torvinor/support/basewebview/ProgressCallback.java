/*
 * Receives a web view's loading progress as a value from 0 to 100.
 */
package com.torvinor.support.basewebview;

import android.webkit.WebView;

public interface ProgressCallback {
    void onProgressChanged(WebView webView, int progress);
}
