/*
 * Exposed to page scripts: each postMessage JSON string is parsed once for its type in JsFactory,
 * again for its data and again for its callback name, and then the chosen bridge is invoked.
 */
package com.torvinor.support.basewebview.js

import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.landaRen.support.utils.LogUtils

import org.json.JSONObject

class JsBridge(val webView: WebView) {

    /**
     * JS 端的时间触发后调用
     * @param msg json string , callback 异步调用时使用函数名称, data 参数
     */
    @JavascriptInterface
    fun postMessage(msg: String?) {
        LogUtils.d("js bridge post message : $msg")
        val bridge = JsFactory.create(msg)
        // An unknown type, empty text or bad JSON gives a null bridge, and the message is dropped.
        bridge?.invoke(webView, getData(msg), getCallback(msg))
    }

    private fun getData(msg: String?): JSONObject? {
        if (TextUtils.isEmpty(msg)) {
            return null
        }
        return try {
            JSONObject(msg).optJSONObject("data")
        } catch (e: Exception) {
            LogUtils.e("get data error,msg : $msg , e : $e")
            null
        }
    }

    private fun getCallback(msg: String?): String? {
        if (TextUtils.isEmpty(msg)) {
            return null
        }
        return try {
            // optString returns "" when the key is missing, so the callback name can be empty
            // rather than null.
            JSONObject(msg).optString("callback")
        } catch (e: Exception) {
            LogUtils.e("get callback error,msg : $msg , e : $e")
            null
        }
    }
}
