/*
 * Owns one named ContentWebView and decides how it is shown. The constructor builds the web view
 * and routes its close callback to close(). load stores the URL and loads it. show creates a
 * carrier the first time, chosen from that URL, then opens full-screen mode and shows the carrier.
 * Some settings go straight to the web view and others are stored for the carrier, so their order
 * relative to show matters.
 */
package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.torvinor.support.basewebview.VideoEnabledWebView;
import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaRen.sdk.webview.common.utils.ScreenUtils;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.constants.Window;
import com.landaRen.sdk.webview.entity.GameFrame;

/**
 * 组装实例持有类
 */
public class ContentWebViewHolder {

    private Activity activity;
    // ContentWebView 实例
    private ContentWebView contentWebView;

    // 载体Carrier
    private BaseCarrier carrier;
    // 加载的URL
    private String url;

    private String name;

    /**
     * Stays null until setFrame is called; while it is null, show passes no frame and
     * hideNavigationBar is allowed to act.
     */
    private GameFrame gameFrame;

    // 窗口内返回是否开启，默认开启
    private boolean backEnabled = true;

    public ContentWebViewHolder(Activity activity, String name) {
        this.name = name;
        this.activity = activity;

        init();
    }

    private void init() {
        contentWebView = new ContentWebView(activity, this.name);
        registerListener();
    }

    private void registerListener() {
        contentWebView.setOnCloseListener(new ContentWebView.OnCloseListener() {
            @Override
            public void onClose() {
                close();
            }
        });
    }

    /**
     * 加载页面
     *
     * @param url
     */
    public void load(String url) {
        // The URL is stored even when there is no web view, because newCarrier and prepareShowing
        // read it later.
        this.url = url;
        if (contentWebView != null && contentWebView.getWebView() != null) {
            contentWebView.getWebView().loadUrl(url);
        }
    }

    /**
     * 显示窗口
     */
    public void show() {
        // The carrier is created only once. The back flag, the URL direction and the screen
        // orientation are read at that moment, so later changes do not alter its type or its back
        // behaviour.
        if (carrier == null) {
            LogUtils.d("ContentWebView show : carrier is null and will be generated");
            carrier = newCarrier();
            carrier.setWebView(contentWebView);
        }
        prepareShowing();
        carrier.show();
        // The frame is passed after show; ActivityCarrier reads it later in its layout listener,
        // so the late call still takes effect.
        if (gameFrame != null) {
            carrier.setFrame(gameFrame);
        }
    }

    private void prepareShowing() {
        contentWebView.openFullScreenMode(url);
    }

    public void hide() {
        if (carrier != null) {
            carrier.hide();
        }
    }

    /**
     * Also reached from the web view's close callback. It does nothing before the first show,
     * because the carrier is still null.
     */
    public void close() {
        if (carrier != null) {
            carrier.close();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BaseCarrier getCarrier() {
        return carrier;
    }

    public void setCarrier(BaseCarrier carrier) {
        this.carrier = carrier;
    }

    public ContentWebView getContentWebView() {
        return contentWebView;
    }

    public void setContentWebView(ContentWebView contentWebView) {
        this.contentWebView = contentWebView;
    }

    public void setUserAgent(String ua) {
        if (contentWebView != null && contentWebView.getWebView() != null) {
            contentWebView.getWebView().getSettings().setUserAgentString(ua);
        }
    }

    public String getUserAgent() {
        return contentWebView.getWebView().getSettings().getUserAgentString();
    }

    public void setZoomEnable(boolean enabled) {
        if (contentWebView != null && contentWebView.getWebView() != null) {
            contentWebView.getWebView().getSettings().setSupportZoom(enabled);
        }
    }

    /**
     * Only stored; it reaches the carrier at the next show.
     */
    public void setFrame(int x, int y, int width, int height) {
        this.gameFrame = new GameFrame(x, y, width, height);
    }

    public void setBouncesEnabled(boolean enabled) {
        // Bounce effect is controlled through the web view's overscroll mode
        if (contentWebView != null) {
            VideoEnabledWebView webView = contentWebView.getWebView();
            if (webView != null) {
                if (enabled) {
                    webView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                } else {
                    webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
            }
        }

    }

    /**
     * Only carriers created after this call see the new value.
     */
    public void setBackEnabled(boolean enabled) {
        this.backEnabled = enabled;
    }

    public void hideNavigationBar(boolean hide) {
        // Skipped once a frame is set.
        if (contentWebView!= null
                && gameFrame == null) {
            contentWebView.hideNavigationBar(hide);
        }
    }

    /**
     * A separate activity is used only when win_direction differs from the current screen. For
     * example, win_direction=landscape on a portrait screen gives an ActivityCarrier for
     * landscape. A matching direction, no parameter, an empty URL or any exception while reading
     * it all lead to a DialogCarrier.
     */
    private BaseCarrier newCarrier() {
        if (!TextUtils.isEmpty(url)) {
            try{
                String winDir = Uri.parse(url).getQueryParameter("win_direction");
                boolean toLand = TextUtils.equals(winDir, Window.WinDirection.LANDSCAPE.get())
                        && ScreenUtils.isPortrait(activity);
                boolean toPort = TextUtils.equals(winDir, Window.WinDirection.PORTRAIT.get())
                        && ScreenUtils.isLandscape(activity);
                if (toLand || toPort) {
                    return new ActivityCarrier(activity, this.name, backEnabled, winDir);
                }
            }catch (Exception e){
                LogUtils.d("newCarrier",e);
            }
        }
        return new DialogCarrier(activity, backEnabled);
    }
}
