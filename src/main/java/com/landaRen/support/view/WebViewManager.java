/*
 * Hands out one shared manager that applies a fixed set of WebSettings to WebViews, either the
 * caller's or new ones. It can also preload a URL in a WebView that is destroyed when its page
 * finishes. initSetting is the single place the settings live: getWebview, getWebView and cacheUrl
 * all go through it, and cacheUrl uses onDestroy for teardown.
 */
package com.landaRen.support.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaRen.support.utils.LogUtils;

public class WebViewManager {

    Context context = null;

    public static WebViewManager getInstance() {
        // The holder class is loaded on the first call, so the instance is made lazily, and class
        // initialization makes that creation happen once.
        return WebviewHolder.INSTANCE;
    }

    /**
     * 对传入的WebView应用默认设置。
     *
     * @param webView
     * @return
     */

    public <T extends WebView> T getWebview(T webView) {
        // Mutates and returns the same instance, keeping the caller's WebView subtype.
        return initSetting(webView);
    }

    /**
     * 新建一个应用了默认设置的webView
     *
     * @param context
     * @return
     */

    public WebView getWebView(Context context) {
        return initSetting(new WebView(context));
    }

    private <T extends WebView > T initSetting(T webView){

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER); // 禁止过度滚动
        WebSettings settings = webView.getSettings();
        /**
         * webView基本设置
         */
        settings.setJavaScriptEnabled(true); // 支持js
        settings.setBlockNetworkImage(false); // 支持图片加载
        settings.setUseWideViewPort(true); // 支持自适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);
        // CookieManager is process-wide, so this turns on cookies for every WebView in the app,
        // not just this one.
        CookieManager.getInstance().setAcceptCookie(true); // 支持cookies
        settings.setSupportMultipleWindows(true); // 支持多窗口
        settings.setAppCacheEnabled(true); // 支持缓存

        settings.setDatabaseEnabled(true); // 数据库缓存
        settings.setGeolocationEnabled(true); // 地理位置
        settings.setAllowFileAccess(true); // 支持文件读取
        settings.setDomStorageEnabled(true);  // DOM存储
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // 默认使用缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        /** 
         * 支持多点触控缩放，不显示缩放按钮。 
         */
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // With these two set to false, pages loaded from file URLs cannot read other files or
        // content from other origins. setAllowFileAccess above still lets the WebView load file
        // URLs.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        /**
         * 默认格式自适应屏幕
         */
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 能播放音频
        settings.setMediaPlaybackRequiresUserGesture(false);
        /**
         * 文本缩放固定为100%。
         */
        settings.setTextZoom(100);

        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        return webView;
    }

    /**
     * 预加载网页到指定的Url地址
     *
     * @param context
     * @param url
     * @return
     */

    public WebView cacheUrl(Context context, String url) {
        return cacheUrl(context, url, true);
    }

    /**
     * 预加载网页到指定的Url地址
     *
     * @param context
     * @param url
     * @param isDestroy false在预加载完毕之后不销毁WebView，但是也会有内存消耗
     * @return
     */

    public WebView cacheUrl(Context context, String url, boolean isDestroy) {
        LogUtils.d("cache url:" + url + ",isDestroy:" + isDestroy);
        // A null context or an empty url logs an error and returns null without creating a
        // WebView.
        if (!TextUtils.isEmpty(url) && context != null) {
            final WebView webView = getWebView(context);
            webView.loadUrl(url);
            // With isDestroy true, the returned WebView is destroyed in onPageFinished, so callers
            // must not use it after the page loads. With false, the caller owns it and must call
            // onDestroy itself.
            if (isDestroy) {
                //加载完毕之后销毁
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        LogUtils.d("onPageFinished");
                        onDestroy(webView);
                    }
                });
            }
            return webView;
        } else {
            LogUtils.e("url is empty!");
            return null;
        }
    }

    /**
     * 停止加载并销毁WebView。
     *
     * @param webView
     */

    public void onDestroy(WebView webView) {
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            // Passing false clears only the in-memory cache and keeps disk files, so resources a
            // preload wrote to disk stay cached.
            webView.clearCache(false);
            webView.destroy();
        }
    }

    private static class WebviewHolder {
        private static final WebViewManager INSTANCE = new WebViewManager();
    }
}
