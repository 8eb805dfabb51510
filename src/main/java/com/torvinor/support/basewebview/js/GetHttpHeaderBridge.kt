/*
 * Answers the page's header request with retcode 0, an empty message and the map from
 * H.getHeader(), sent to the callback name the page gave.
 */
package com.torvinor.support.basewebview.js

import android.webkit.WebView

import com.torvinor.support.base.H

import org.json.JSONObject

class GetHttpHeaderBridge : BaseCallbackBridge() {
    override operator fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        callback(webView, callback, 0, "", H.getHeader())
    }
}
