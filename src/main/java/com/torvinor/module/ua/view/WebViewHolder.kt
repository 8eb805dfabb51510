/*
 * A process-wide singleton that creates WebViews on the application context, all with the same
 * settings. init builds one WebView whose client destroys it once a page finishes loading in it.
 * getWebView returns a newly configured WebView on every call rather than a cached one. onDestroy
 * is the shared teardown step.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.landaRen.support.utils.LogUtils

/**
 * description : Webview 缓存
 */
class WebViewHolder private constructor() {

    /**
     * instance returns the Holder object's field. Holder is initialized on first access, and JVM
     * class initialization makes that creation happen once.
     */
    companion object {
        val instance: WebViewHolder
            get() = Holder.holder
    }

    private object Holder {
        val holder = WebViewHolder()
    }

    fun init(context: Context) {
        // Using the application context keeps the WebView from holding a reference to an Activity.
        val webView = initSetting(WebView(context.applicationContext))
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                this@WebViewHolder.onDestroy(webView)
            }
        }
    }

    /**
     * Logs the calling thread, because WebViews are expected to be created on the main thread.
     */
    fun getWebView(context: Context): WebView {
        LogUtils.d("getWebView thread:" + Thread.currentThread())
        return initSetting(WebView(context.applicationContext))
    }

    /**
     * Changes the settings in place and returns the same WebView, so the call can be chained. The
     * CookieManager call affects every WebView in the process, not just this one.
     */
    fun initSetting(webView: WebView): WebView {
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true

        webSettings.blockNetworkImage = false
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.saveFormData = true
        webSettings.savePassword = true
        CookieManager.getInstance().setAcceptCookie(true)

        webSettings.setSupportMultipleWindows(true)

        webSettings.setAppCacheEnabled(true) // 启用h5应用缓存
        webSettings.databaseEnabled = true // 启用数据库
        webSettings.domStorageEnabled = true
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
        // mixedContentMode exists only from API 21. Compatibility mode lets some plain-http
        // content load inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        return webView
    }


    /**
     * Stops loading and releases the resources of the given WebView.
     * The WebView must not be used after this method is called.
     */
    fun onDestroy(webView: WebView?) {
        // A null argument does nothing. Loading stops and child views are removed before destroy()
        // is called.
        if (webView != null) {
            webView.stopLoading()
            webView.removeAllViews()
            webView.destroy()
        }
    }

}
