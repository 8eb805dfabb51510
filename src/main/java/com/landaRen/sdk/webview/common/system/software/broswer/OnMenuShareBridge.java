/*
 * Forwards a page's share request to a framework module. It tags the request JSON with this
 * bridge's web view name and the callback name, then makes the "web"/"share"/"share" module call
 * with the JSON text, or with an empty string when no JSON was given.
 */
package com.landaRen.sdk.webview.common.system.software.broswer;

import android.webkit.WebView;

import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.support.basewebview.js.BaseCallbackBridge;
import com.landaRen.sdk.webview.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js调用native的桥梁
 */
public class OnMenuShareBridge extends BaseCallbackBridge {

    private String webViewName = "";

    public OnMenuShareBridge(String webViewName) {
        super();

        this.webViewName = webViewName;
    }

    @Override
    public void invoke(WebView webView, JSONObject jsonObject, String callJsCallbackJson) {
        String args = "";
        if (jsonObject != null) {
            try {
                // If a put fails, the error is logged and the JSON, perhaps without these keys, is
                // still sent.
                jsonObject.put("webViewName", this.webViewName);
                jsonObject.put("callbackName", callJsCallbackJson);
            } catch (JSONException e) {
                LogUtils.d("OnMenuShareBridge invoke", e);
            }
            args = jsonObject.toString();
        }
        FrameworkHandler.Companion.getInstance().moduleCall("web", "share", "share" , args);
    }
}
