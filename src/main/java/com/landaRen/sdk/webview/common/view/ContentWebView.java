/*
 * Builds an in-app page container: a content layer holding a background image, a loading image, a
 * navigation bar with close, back, forward and refresh buttons, and a web view laid out under the
 * bar. The web view is taken from WebViewManager in the constructor and given back in destroy. Its
 * page and progress callbacks keep the isLoading flag, the back and forward button states and the
 * bar's visibility in step with loading. They also report page finish, page errors and close to
 * the host under this view's name through UnityUtils. A fullscreen value in a url's win_mode or
 * mode query parameter hides the bar, and setFrame hides it for good.
 */
package com.landaRen.sdk.webview.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvinor.support.basewebview.ProgressCallback;
import com.torvinor.support.basewebview.VideoEnabledWebView;
import com.torvinor.support.basewebview.WebViewChromeClient;
import com.torvinor.support.basewebview.js.JsFactory;
import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.system.software.broswer.JsBridge;
import com.landaRen.sdk.webview.common.system.software.broswer.OnMenuShareBridge;
import com.landaRen.sdk.webview.common.system.software.keyboard.GlobalLayoutListener;
import com.landaRen.sdk.webview.common.system.software.keyboard.OnKeyboardChangedListener;
import com.landaRen.sdk.webview.common.utils.DrawableUtils;
import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaRen.sdk.webview.common.utils.PixelUtils;
import com.landaRen.sdk.webview.common.utils.ScreenUtils;
import com.landaRen.sdk.webview.common.utils.UnityUtils;
import com.landaRen.sdk.webview.constants.Window;
import com.landaRen.sdk.webview.entity.event.KeyboardDownEvent;
import com.landaRen.sdk.webview.entity.event.KeyboardUpEvent;
import com.landaRen.sdk.webview.framework.WebViewManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FrameLayout with two children, an empty hidden layer and the content layer built in init;
 * every view and bridge field is set during construction, and closeListener is the only one left
 * null until a caller sets it.
 */
@SuppressLint({"SetJavaScriptEnabled"})
public class ContentWebView extends FrameLayout {
    // View ids used as RelativeLayout anchors inside the navigation bar: back sits left of next,
    // next left of refresh, and the web view below the bar's id.
    private static final int ID_BACK = 3;
    private static final int ID_NAVIGATION_BAR = 4;
    private static final int ID_NEXT = 2;
    private static final int ID_REFRESH = 1;
    private static final int LIU_HAI_ID = 2;
    private Activity activity;
    private OnCloseListener closeListener;
    // Written by page start, page finish and the progress callback, and read by the delayed check
    // in openFullScreenMode.
    private boolean isLoading;
    // Set only by setFrame and never cleared, so once true it makes hideNavigationBar keep the bar
    // gone.
    private boolean isSetFramed;
    public OnMenuShareBridge onMenuShareBridge;
    // Key under which onMenuShareBridge is registered in JsFactory in init and removed again in
    // destroy.
    private final String SHARE_BRIDGE_NAME = "onMenuShare";

    private JsBridge jsBridge;
    private ImageView mClose;
    private ImageView mIvBack;
    private ImageView mIvNext;
    private ImageView mLoading;
    private ViewGroup mNavigationBar;
    private ImageView mRefresh;

    private String name;
    private WebViewChromeClient webChromeClient;
    private VideoEnabledWebView webView;

    // Fired when the close button is tapped; the view neither destroys nor detaches itself, so any
    // cleanup has to come from the listener's owner.
    public interface OnCloseListener {
        void onClose();
    }

    @SuppressLint("ResourceType")
    public ContentWebView(Activity activity, String name) {
        super(activity);
        this.name = name;
        this.activity = activity;
        // init reads both name and activity, so they must be assigned before it runs.
        this.init();
    }

    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // hiddenLayer is added empty and GONE, so it takes no space and only contentLayer is seen.
        RelativeLayout hiddenLayer = new RelativeLayout(this.activity);
        hiddenLayer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        RelativeLayout contentLayer = new RelativeLayout(this.activity);
        contentLayer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // setBg runs first, so the loading image is the first child of contentLayer and is drawn
        // beneath the bar and the web view added after it.
        setBg(contentLayer);
        this.mNavigationBar = createNavigationBar();
        contentLayer.addView(this.mNavigationBar);
        this.onMenuShareBridge = new OnMenuShareBridge(this.name);
        JsFactory.INSTANCE.register(SHARE_BRIDGE_NAME, onMenuShareBridge);
        // createWebView also stores the view in this.webView itself; this assignment receives the
        // same object.
        this.webView = createWebView();
        contentLayer.addView(this.webView);
        hiddenLayer.setVisibility(GONE);
        addView(hiddenLayer);
        addView(contentLayer);
    }

    private VideoEnabledWebView createWebView() {
        // The web view is handed out by WebViewManager rather than built here, and destroy returns
        // it through WebViewManager.onDestroy.
        VideoEnabledWebView webView = WebViewManager.getInstance().getWebView(this.activity);
        // Must be set before getWebChromeClient runs, because the chrome client is built from
        // this.webView and would otherwise receive null.
        this.webView = webView;
        webView.setBackgroundColor(16777215);
        webView.setWebViewClient(getWebViewClient());
        this.webChromeClient = getWebChromeClient();
        webView.setWebChromeClient(this.webChromeClient);
        // Two JS interfaces are exposed: jsBridge under messageHandlers, which is also used for
        // keyboard events and uniwebview urls, and a second bridge from the support library.
        this.jsBridge = new JsBridge(this.activity, webView);
        webView.addJavascriptInterface(this.jsBridge, "messageHandlers");
        webView.addJavascriptInterface(new com.torvinor.support.basewebview.js.JsBridge(webView), "MiHoYoSDKInvoke");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // The BELOW rule looks up the bar's id set in createNavigationBar, so page content starts
        // under the bar instead of behind it.
        layoutParams.addRule(RelativeLayout.BELOW, ID_NAVIGATION_BAR);
        return webView;
    }

    // Builds the bar and sets the starting button states: back and forward are selected and not
    // clickable, and refresh is unselected and clickable; the progress callback later works out
    // back and forward again from the history.
    @SuppressLint("ResourceType")
    private ViewGroup createNavigationBar() {
        RelativeLayout rLayout = new RelativeLayout(getContext().getApplicationContext());
        // Padding is 4 on top, 33 on the right and 4 on the bottom in getPx units; adaptLiuhai
        // later replaces all four values.
        rLayout.setPadding(0, ScreenUtils.getPx(this.activity, 4), ScreenUtils.getPx(this.activity, 33), ScreenUtils.getPx(this.activity, 4));
        rLayout.setBackgroundDrawable(DrawableUtils.getDrawable(getContext(), "sdk/webview/navigation_bg.png"));
        rLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getPx(this.activity, 88)));
        // Close has no horizontal rule and so sits at the left edge; refresh is pinned right, and
        // next and back chain leftward from it through ids 1 and 2.
        rLayout.addView(createNavCloseView());
        rLayout.addView(createNavRefreshView());
        rLayout.addView(createNavNextView());
        rLayout.addView(createNavBackView());
        // Selected paired with not clickable is how this class marks a button as unavailable; a
        // fresh web view has no history, so back and forward start that way.
        this.mIvBack.setSelected(true);
        this.mIvNext.setSelected(true);
        this.mRefresh.setSelected(false);
        this.mIvBack.setClickable(false);
        this.mIvNext.setClickable(false);
        this.mRefresh.setClickable(true);
        rLayout.setId(ID_NAVIGATION_BAR);
        return rLayout;
    }

    @SuppressLint("ResourceType")
    private RelativeLayout createNavCloseView() {
        RelativeLayout relayout = new RelativeLayout(getContext().getApplicationContext());
        RelativeLayout.LayoutParams paramsView = new RelativeLayout.LayoutParams(
            ScreenUtils.getPx(this.activity, 109), ScreenUtils.getPx(this.activity, 52));
        paramsView.topMargin = ScreenUtils.getPx(this.activity, 1);
        paramsView.bottomMargin = ScreenUtils.getPx(this.activity, 15);
        paramsView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relayout.setLayoutParams(paramsView);
        this.mClose = new ImageView(getContext().getApplicationContext());
        this.mClose.setClickable(true);
        this.mClose.setImageDrawable(DrawableUtils.newClickedDrawable(
            DrawableUtils.getDrawable(getContext(), "sdk/webview/close.png", ScreenUtils.getPx(this.activity, 109),
                ScreenUtils.getPx(this.activity, 52)),
            DrawableUtils.getDrawable(getContext(), "sdk/webview/close_selected.png",
                ScreenUtils.getPx(this.activity, 109), ScreenUtils.getPx(this.activity, 52))));
        RelativeLayout.LayoutParams paramsClose = new RelativeLayout.LayoutParams(
            ScreenUtils.getPx(this.activity, 109), ScreenUtils.getPx(this.activity, 52));
        paramsClose.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.mClose.setLayoutParams(paramsClose);
        this.mClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A tap only notifies closeListener; with no listener set, the tap does nothing.
        this.mClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (ContentWebView.this.closeListener != null) {
                    ContentWebView.this.closeListener.onClose();
                }
            }
        });
        relayout.addView(this.mClose);
        return relayout;
    }

    @SuppressLint("ResourceType")
    private RelativeLayout createNavRefreshView() {
        RelativeLayout refreshLayout = new RelativeLayout(getContext().getApplicationContext());
        RelativeLayout.LayoutParams paramsRefresh = new RelativeLayout.LayoutParams(
            ScreenUtils.getPx(this.activity, 80), ScreenUtils.getPx(this.activity, 56));
        paramsRefresh.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsRefresh.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsRefresh.bottomMargin = ScreenUtils.getPx(this.activity, 12);
        refreshLayout.setLayoutParams(paramsRefresh);
        refreshLayout.setId(ID_REFRESH);
        this.mRefresh = new ImageView(getContext().getApplicationContext());
        this.mRefresh.setClickable(true);
        this.mRefresh.setImageDrawable(DrawableUtils.newClickedDrawable(
            DrawableUtils.getDrawable(getContext(), "sdk/webview/reload.png", ScreenUtils.getPx(this.activity, 80),
                ScreenUtils.getPx(this.activity, 56)),
            DrawableUtils.getDrawable(getContext(), "sdk/webview/reload_selected.png",
                ScreenUtils.getPx(this.activity, 80), ScreenUtils.getPx(this.activity, 56)),
            DrawableUtils.getDrawable(getContext(), "sdk/webview/reload_unclicked.png",
                ScreenUtils.getPx(this.activity, 80), ScreenUtils.getPx(this.activity, 56))));
        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(
            ScreenUtils.getPx(this.activity, 80), ScreenUtils.getPx(this.activity, 56));
        paramsImage.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.mRefresh.setLayoutParams(paramsImage);
        this.mRefresh.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.mRefresh.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // reload runs whether or not a load is already in progress.
                ContentWebView.this.webView.reload();
            }
        });
        refreshLayout.addView(this.mRefresh);
        return refreshLayout;
    }

    @SuppressLint("ResourceType")
    private RelativeLayout createNavNextView() {
        RelativeLayout nextLayout = new RelativeLayout(getContext().getApplicationContext());
        RelativeLayout.LayoutParams paramsNext = new RelativeLayout.LayoutParams(
            ScreenUtils.getPx(this.activity, 80), ScreenUtils.getPx(this.activity, 56));
        paramsNext.rightMargin = ScreenUtils.getPx(this.activity, 20);
        // Placed 20 to the left of the refresh container, which it finds through ID_REFRESH.
        paramsNext.addRule(RelativeLayout.LEFT_OF, ID_REFRESH);
        paramsNext.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsNext.bottomMargin = ScreenUtils.getPx(this.activity, 12);
        nextLayout.setLayoutParams(paramsNext);
        nextLayout.setId(ID_NEXT);
        this.mIvNext = new ImageView(getContext().getApplicationContext());
        this.mIvNext.setClickable(true);
        this.mIvNext.setImageDrawable(DrawableUtils.newClickedDrawable(
            DrawableUtils.getDrawable(getContext(), "sdk/webview/forward.png", ScreenUtils.getPx(this.activity, 80),
                ScreenUtils.getPx(this.activity, 56)),
            DrawableUtils.getDrawable(getContext(), "sdk/webview/forward_selected.png",
                ScreenUtils.getPx(this.activity, 80), ScreenUtils.getPx(this.activity, 56)),
            DrawableUtils.getDrawable(getContext(), "sdk/webview/forward_unclicked.png",
                ScreenUtils.getPx(this.activity, 80), ScreenUtils.getPx(this.activity, 56))));
        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(
            ScreenUtils.getPx(this.activity, 80), ScreenUtils.getPx(this.activity, 56));
        paramsImage.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.mIvNext.setLayoutParams(paramsImage);
        this.mIvNext.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.mIvNext.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // canGoForward is checked again at tap time because the clickable state is only
                // refreshed on progress updates and can lag behind the history.
                if (ContentWebView.this.webView.canGoForward()) {
                    ContentWebView.this.webView.goForward();
                }
            }
        });
        nextLayout.addView(this.mIvNext);
        return nextLayout;
    }

    @SuppressLint("ResourceType")
    private RelativeLayout createNavBackView() {
        RelativeLayout backLayout = new RelativeLayout(getContext().getApplicationContext());
        RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(
            ScreenUtils.getPx(this.activity, 80), ScreenUtils.getPx(this.activity, 56));
        paramsBack.rightMargin = ScreenUtils.getPx(this.activity, 20);
        // Anchored left of the forward container via ID_NEXT, giving back, forward, refresh from
        // left to right at the bar's right edge.
        paramsBack.addRule(RelativeLayout.LEFT_OF, ID_NEXT);
        paramsBack.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsBack.bottomMargin = ScreenUtils.getPx(this.activity, 12);
        backLayout.setLayoutParams(paramsBack);
        backLayout.setId(ID_BACK);
        this.mIvBack = new ImageView(getContext().getApplicationContext());
        this.mIvBack.setClickable(true);
        this.mIvBack.setImageDrawable(DrawableUtils.newClickedDrawable(
            DrawableUtils.getDrawable(getContext(), "sdk/webview/back.png", ScreenUtils.getPx(this.activity, 80),
                ScreenUtils.getPx(this.activity, 56)),
            DrawableUtils.getDrawable(getContext(), "sdk/webview/back_selected.png",
                ScreenUtils.getPx(this.activity, 80), ScreenUtils.getPx(this.activity, 56)),
            DrawableUtils.getDrawable(getContext(), "sdk/webview/back_unclicked.png",
                ScreenUtils.getPx(this.activity, 80), ScreenUtils.getPx(this.activity, 56))));
        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(
            ScreenUtils.getPx(this.activity, 80), ScreenUtils.getPx(this.activity, 56));
        paramsImage.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.mIvBack.setLayoutParams(paramsImage);
        this.mIvBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.mIvBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (ContentWebView.this.webView.canGoBack()) {
                    ContentWebView.this.webView.goBack();
                }
            }
        });
        backLayout.addView(this.mIvBack);
        return backLayout;
    }

    @SuppressLint("ResourceType")
    private void setBg(RelativeLayout relativeLayout) {
        relativeLayout.setBackgroundDrawable(DrawableUtils.getDrawable(getContext(), "sdk/webview/bg.png"));
        this.mLoading = new ImageView(getContext());
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(ScreenUtils.getPx(this.activity, 325), ScreenUtils.getPx(this.activity, 39));
        loadingParams.bottomMargin = ScreenUtils.getPx(this.activity, 28);
        loadingParams.rightMargin = ScreenUtils.getPx(this.activity, 33);
        mLoading.setLayoutParams(loadingParams);
        // These rules go onto the same params object already passed to setLayoutParams, so they
        // still apply when the layer lays the image out.
        loadingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        loadingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.mLoading.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/webview/loading.png"));
        relativeLayout.addView(this.mLoading);
    }

    private boolean isNavigationExist() {
        // True only when mClose, mIvNext and mIvBack are all non-null; the progress callback
        // checks this before it touches the buttons.
        return (this.mClose == null || this.mIvNext == null || this.mIvBack == null || this.mIvBack == null) ? false : true;
    }

    // Each call returns a new client whose isSuccess flag tracks one load: onPageStarted sets it,
    // either error callback clears it, and onPageFinished reads it. Example: a load that hits
    // onReceivedError ends with loadingFinish(url, false), so on a fullscreen url the bar is shown
    // again and no finish message is sent.
    private WebViewClient getWebViewClient() {
        return new WebViewClient() {
            private boolean isSuccess = false;

            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // Reset on every navigation so an earlier failure does not mark the next page as
                // failed.
                this.isSuccess = true;
                ContentWebView.this.isLoading = true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ContentWebView.this.isLoading = false;
                // loadingFinish runs for failed loads as well; only the messages below depend on
                // isSuccess.
                ContentWebView.this.loadingFinish(url, this.isSuccess);
                if (this.isSuccess) {
                    UnityUtils.sendUnityMessage(ContentWebView.this.name, "OnGetWebViewPageFinish", url);
                    // The static listener is optional and may be null.
                    if (MiHoYoWebview.listener != null) {
                        MiHoYoWebview.listener.onPageFinish();
                    }
                }
            }

            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(webView, handler, error);
                this.isSuccess = false;
                // Reports the web view's current url rather than a failing url, together with a
                // fixed code and message.
                UnityUtils.sendUnityMessage(ContentWebView.this.name, "OnGetWebViewPageError", getErrorJson(ContentWebView.this.webView.getUrl(), -1202, "ssl error"));
                // cancel stops loading the page with the certificate error instead of letting it
                // proceed.
                handler.cancel();
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                this.isSuccess = false;
                // The error JSON carries the failing url, the platform error code and its
                // description.
                UnityUtils.sendUnityMessage(ContentWebView.this.name, "OnGetWebViewPageError", getErrorJson(failingUrl, errorCode, description));
            }

            // uniwebview:// urls go to the native bridge; other non-http schemes are not loaded
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("uniwebview://")) {
                        ContentWebView.this.jsBridge.jsCallNative(ContentWebView.this.name, url);
                        return true;
                    } else if (!url.startsWith("http") && !url.startsWith("https")) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            private String getErrorJson(String url, int code, String message) {
                // putOpt leaves out a key whose value is null, so a null url yields JSON with no
                // url key; a JSONException is only printed, and the JSON built so far is still
                // returned.
                JSONObject json = new JSONObject();
                try {
                    json.putOpt("url", url);
                    json.putOpt("code", code);
                    json.putOpt("message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json.toString();
            }
        };
    }

    private void checkOnRedirected(WebViewClient webViewClient, WebView webView, String url) {
        openFullScreenMode(url);
    }

    // Built from this.webView, so it has to run after createWebView has stored the view.
    private WebViewChromeClient getWebChromeClient() {
        WebViewChromeClient client = new WebViewChromeClient(this.activity, this.webView);
        client.setProgressCallback(new ProgressCallback() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Example: progress 40 sets isLoading to true, and 100 sets it to false.
                if (progress == 100) {
                    ContentWebView.this.isLoading = false;
                } else {
                    ContentWebView.this.isLoading = true;
                }
                if (ContentWebView.this.isNavigationExist()) {
                    // A button that can act is made clickable and unselected; one that cannot is
                    // made unclickable and selected, the same pairing createNavigationBar starts
                    // with.
                    if (ContentWebView.this.webView.canGoBack()) {
                        ContentWebView.this.mIvBack.setClickable(true);
                        ContentWebView.this.mIvBack.setSelected(false);
                    } else {
                        ContentWebView.this.mIvBack.setClickable(false);
                        ContentWebView.this.mIvBack.setSelected(true);
                    }
                    if (ContentWebView.this.webView.canGoForward()) {
                        ContentWebView.this.mIvNext.setClickable(true);
                        ContentWebView.this.mIvNext.setSelected(false);
                        // This return only skips the forward-disabled branch; back has already
                        // been updated above.
                        return;
                    }
                    ContentWebView.this.mIvNext.setClickable(false);
                    ContentWebView.this.mIvNext.setSelected(true);
                }
            }
        });
        return client;
    }

    // A url asks for fullscreen when either win_mode or mode equals the FULLSCREEN value; other
    // urls, and null or empty ones, leave the bar alone. Example: with mode set to that value, the
    // bar is hidden now, and if the page is still loading 5000 ms later it is shown again, unless
    // setFrame has run.
    public void openFullScreenMode(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // Uri.getQueryParameter throws for non-hierarchical uris such as about:blank; the
                // catch below only logs this and leaves the bar as it is.
                Uri uri = Uri.parse(url);
                String winMode = uri.getQueryParameter("win_mode");
                String mode = uri.getQueryParameter("mode");
                if (!TextUtils.equals(winMode, Window.WindowMode.FULLSCREEN.get()) && !TextUtils.equals(mode, Window.WindowMode.FULLSCREEN.get())) {
                    return;
                }

                hideNavigationBar(true);
                // Posting through the activity's main looper runs the check on the UI thread, and
                // isLoading is read when the delay ends, not when the task is posted.
                new Handler(this.activity.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        if (ContentWebView.this.isLoading) {
                            ContentWebView.this.hideNavigationBar(false);
                        }
                    }
                }, 5000);
            } catch (Exception e) {
                LogUtils.d("openFullScreenMode", e);
            }
        }
    }

    // Uses the same fullscreen test as openFullScreenMode; on a match the bar stays hidden after a
    // successful load and is shown after a failed one, and other urls never change it here.
    public void closeFullScreenMode(String url, boolean success) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String winMode = uri.getQueryParameter("win_mode");
                String mode = uri.getQueryParameter("mode");
                if (!TextUtils.equals(winMode, Window.WindowMode.FULLSCREEN.get()) && !TextUtils.equals(mode, Window.WindowMode.FULLSCREEN.get())) {
                    return;
                }

                hideNavigationBar(success);
            } catch (Exception e) {
                LogUtils.d("closeFullScreenMode", e);
            }
        }
    }

    public VideoEnabledWebView getWebView() {
        return this.webView;
    }

    public ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(Activity activity) {
        // Returns a new listener watching the given activity's decor view; it only has an effect
        // once the caller adds it to a ViewTreeObserver.
        return new GlobalLayoutListener(activity.getWindow().getDecorView(), new OnKeyboardChangedListener() {
            public void onChange(boolean isVisible, int height, int statusBarHeight, int visibleHeight) {
                if (isVisible) {
                    // The keyboard height arrives in pixels and is sent to the page converted by
                    // PixelUtils and rounded to whole dp.
                    int heightDp = Math.round(PixelUtils.toDIPFromPixel(height));
                    ContentWebView.this.jsBridge.callMiHoYoGameJS(new KeyboardUpEvent(heightDp));
                } else {
                    // Hiding the keyboard sends an event with no height.
                    ContentWebView.this.jsBridge.callMiHoYoGameJS(new KeyboardDownEvent());
                }
            }
        });
    }

    private void loadingFinish(String url, boolean success) {
        // Called from onPageFinished with that load's result, for failed loads too.
        closeFullScreenMode(url, success);
    }

    // openFullScreenMode passes true and closeFullScreenMode passes the load result, so false here
    // means show.
    public void hideNavigationBar(boolean hide) {
        // Once setFrame() has run, the bar stays hidden whatever is passed here.
        this.mNavigationBar.setVisibility((hide || this.isSetFramed) ? GONE : VISIBLE);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        // Replaces any earlier listener; passing null makes the close button a no-op.
        this.closeListener = listener;
    }

    public void setVideoShowParentView(ViewGroup parentView) {
        // Both video methods delegate to the chrome client created in the constructor.
        this.webChromeClient.setVideoShowParentView(parentView);
    }

    public boolean isFullscreenVideo() {
        return this.webChromeClient.isVideoFullscreen();
    }

    // One-way switch: no code resets isSetFramed, so afterwards hideNavigationBar cannot show the
    // bar, and the loading image stays hidden.
    public void setFrame() {
        this.isSetFramed = true;
        this.mNavigationBar.setVisibility(GONE);
        this.mLoading.setVisibility(GONE);
        // Clears this FrameLayout's own background; bg.png was set on the inner content layer by
        // setBg.
        setBackgroundDrawable(null);
    }

    public void destroy() {
        // Teardown runs in this order: remove the share bridge from JsFactory, stop jsBridge, hand
        // the web view back to WebViewManager, call the static remove with this view's name, then
        // tell the host the page closed; the view is not removed from its parent here.
        JsFactory.INSTANCE.remove(SHARE_BRIDGE_NAME);
        this.jsBridge.onWebDialogStop();
        WebViewManager.getInstance().onDestroy(this.webView);
        MiHoYoWebview.remove(this.name);
        UnityUtils.sendUnityMessage(this.name, "OnGetWebViewPageClose", "close");
    }

    public void adaptLiuhai(final DisplayCutout displayCutout) {
        if (this.mNavigationBar != null) {
            // Posted to the bar's queue, so it runs later on the UI thread. The height becomes the
            // getPx value for 88 plus the cutout's safe top inset, and the padding becomes that
            // inset on top only, dropping the 4, 33 and 4 set in createNavigationBar. Example: an
            // inset of 80 px where getPx gives 264 for 88 yields a 344 px bar.
            this.mNavigationBar.post(new Runnable() {
                public void run() {
                    ContentWebView.this.mNavigationBar.getLayoutParams().height = ScreenUtils.getPx(ContentWebView.this.activity, 88) + displayCutout.getSafeInsetTop();
                    ContentWebView.this.mNavigationBar.setPadding(0, displayCutout.getSafeInsetTop(), 0, 0);
                }
            });
        }
    }

    public void setActivity(Activity activity) {
        // Only swaps the stored activity: views already built keep their context, while later
        // getPx calls, the Handler in openFullScreenMode and adaptLiuhai use the new one.
        this.activity = activity;
    }

    public Activity getActivity() {
        return this.activity;
    }
}
