/*
 * Contract for native handlers that JSON messages from a web page call; clone lets JsFactory hand
 * out copies of registered handlers.
 */
package com.torvinor.support.basewebview.js

import android.webkit.WebView

import org.json.JSONObject

interface BaseBridge : Cloneable {

    /**
     * 用于JS调用服务接口
     * 其中callback参数为可选参数，可用于异步请求的回调
     * */
    operator fun invoke(webView: WebView?, data: JSONObject?, callback: String?)

    public override fun clone(): BaseBridge
}
