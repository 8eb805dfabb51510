/*
 * Base for bridges that answer the page: callback builds a JSON reply with retcode, message and
 * data and runs it as a call to the page function named by api.
 */
package com.torvinor.support.basewebview.js

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView

import com.landaRen.support.utils.LogUtils

import org.json.JSONObject

abstract class BaseCallbackBridge : BaseBridge, Cloneable {

    /**
     * Object.clone makes a shallow copy, so fields of a subclass keep pointing at the same
     * objects.
     */
    override fun clone(): BaseBridge = super<Cloneable>.clone() as BaseBridge

    /**
     * js执行回调
     * @param api 异步请求时候使用
     * @param retcode 错误码标识
     * @param message 错误信息
     * @param data 返回数据
     */
    fun callback(
        webView: WebView?,
        api: String?,
        retcode: Int,
        message: String?,
        data: Map<String, Any?>?
    ) {
        val callback = JSONObject()
        callback.put("retcode", retcode)
        // A null or empty message is sent as "", never left out.
        callback.put("message", if (TextUtils.isEmpty(message)) "" else message)
        val dataObj = checkData(data)
        callback.put("data", dataObj)

        webView?.let {
            // Posted to the main looper because WebView calls must run on its UI thread, and
            // bridge calls may come from another thread; with a null webView nothing is sent.
            Handler(Looper.getMainLooper()).post {
                // Example: api "cb" with retcode 0 and no data gives
                // cb({"retcode":0,"message":"","data":{}}).
                val script = "$api($callback)"
                LogUtils.d("callback script：$script")
                it.evaluateJavascript(script, null)
            }
        }
    }


    /**
     * A null map gives an empty object, and null values are sent as "" so the page never gets null
     * for a key.
     */
    private fun checkData(data: Map<String, Any?>?): JSONObject {
        val result = JSONObject()
        if (data == null) {
            return result
        }
        for (key in data.keys) {
            if (data[key] == null) {
                result.put(key, "")
            } else {
                result.put(key, data[key])
            }
        }
        return result
    }
}
