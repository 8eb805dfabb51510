/*
 * Delivers a share result back to a named web view. shareCallback looks up the cached web view by
 * webViewName, checks ret, and passes callbackName, ret, msg and the parsed data map to that
 * view's share bridge. A single instance is held in HandlerHolder and exposed as instance.
 */
package com.landaRen.sdk.webview.module

import android.text.TextUtils
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.common.utils.LogUtils
import com.landaRen.support.utils.GsonUtils

class WebViewHandler {
    private object HandlerHolder {
        val holder = WebViewHandler()
    }

    fun shareCallback(param: Map<String, *>) {
        try {
            // A missing webViewName, an unknown web view or a missing ret each log and return with
            // no callback.
            if (param["webViewName"] == null || TextUtils.isEmpty(param["webViewName"].toString())) {
                LogUtils.d("shareCallback failed | no parameter with 'webViewName'")
                return
            }
            val holder = MiHoYoWebview.get(param["webViewName"].toString())
            if(holder == null){
                LogUtils.d("shareCallback failed | cacheMiHoYoWebView is null")
                return
            }
            if(param["ret"] == null || TextUtils.isEmpty(param["ret"].toString())){
                LogUtils.d("shareCallback failed | no parameter with 'ret'")
                return
            }
            val ret = param["ret"].toString()
            // A missing callbackName becomes the string "null"; a non-integer ret makes toInt()
            // throw, which the catch below only logs.
            val callbackName = param["callbackName"].toString()
            holder.contentWebView?.onMenuShareBridge?.callback(holder.contentWebView?.webView,
                callbackName,
                ret.toInt(),
                safeValue(param, "msg"),
                GsonUtils.toMaps(param["data"]?.toString())
            )
        } catch (e: Exception) {
            LogUtils.d("shareCallback", e)
        }
    }

    /**
     * Gives "" instead of "null" for an absent key.
     */
    private fun safeValue(param: Map<String, *>, key: String): String {
        return if (param[key] != null) {
            param[key].toString()
        } else ""
    }

    companion object {
        var instance = HandlerHolder.holder
    }
}
