/*
 * Gives static entry points that create, configure and drive web view holders, each kept under a
 * string name in a concurrent map. Each public call checks the name on the calling thread, then
 * posts a Runnable to a Handler bound to the main Looper, where the holder is looked up and acted
 * on, so view work runs on the main thread in posting order. A name must go through init before
 * load, show or the setters do anything; until init's Runnable has run, lookups find null and
 * calls are dropped. User agents live in three places: a per-name map, a global string and a
 * default taken from the holders that init creates.
 */
package com.landaRen.sdk.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaRen.sdk.webview.constants.H;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.sdk.webview.framework.WebViewManager;
import com.landaRen.sdk.webview.module.preload.PreloadManager;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @describe 访问入口，提供一系列常对用的API，以及缓存Webview
 ***/

public class MiHoYoWebview {
    /**
     * Built at class load with the main Looper, so posts from any thread run on the UI thread; a
     * post made from the main thread itself runs later, after the current call returns.
     */
    public static Handler mMainHandler = new Handler(Looper.getMainLooper());// 方便在主线程创建
    /**
     * Holds the last listener given to setCallbackListener; a later call replaces it and passing
     * null clears it.
     */
    public static Listener listener;
    /***
     * 缓存所有的webView集合，访问入口以及常对应API
     ***/
    private static ConcurrentHashMap<String, ContentWebViewHolder> cacheContentWebViews = new
            ConcurrentHashMap<>();
    /***
     * 缓存所有的UA内容
     ***/
    private static ConcurrentHashMap<String, String> cacheUserAgents = new ConcurrentHashMap<>();
    /**
     * Written only inside init's Runnable on the main thread and null until the first one runs, so
     * getUserAgent can return null for a name without its own entry; volatile lets the waiting
     * loop in init on another thread see the write.
     */
    private static volatile String defaultUa;
    /**
     * Set by setGlobalUserAgent or filled lazily by getGlobalUserAgent; once non-empty, each
     * holder created by a later init gets it and it also becomes defaultUa.
     */
    private static volatile String globalUserAgent;

    /**
     * A second init with the same name puts a new holder over the old map entry. Off the main
     * thread the call returns only when defaultUa is non-empty; if an earlier init already set it,
     * the loop ends at once and this holder may not be in the map yet.
     */
    public static void init(final Activity activity, final String name) {
        LogUtils.d(String.format("init:%s", name));
        // A null or empty name is logged and nothing is posted.
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {

                ContentWebViewHolder contentWebViewHolder = new ContentWebViewHolder(activity,
                        name);
                // 将contentWebViewHolder保存到map中便于管理
                cacheContentWebViews.put(name, contentWebViewHolder);
                // With globalUserAgent "X" the new holder is set to "X" and defaultUa becomes "X";
                // otherwise defaultUa takes the holder's own agent string, overwritten by every
                // init.
                if (!TextUtils.isEmpty(globalUserAgent)) {
                    contentWebViewHolder.setUserAgent(globalUserAgent);
                    defaultUa = globalUserAgent;
                } else {
                    defaultUa = contentWebViewHolder.getUserAgent();
                }
            }
        });

        // Waiting on the main thread would hold up the very queue that must run the Runnable, so
        // the wait happens only on other threads.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            while (TextUtils.isEmpty(defaultUa)) {
            }
        }
    }

    /**
     * Same steps as the Activity overload, but the activity is UnityPlayer.currentActivity, read
     * when the Runnable runs on the main thread rather than at call time.
     */
    public static void init(final String name) {
        LogUtils.d(String.format("init:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = new ContentWebViewHolder(UnityPlayer
                        .currentActivity,
                        name);
                LogUtils.d("init contentWebViewHolder " + contentWebViewHolder);
                // 将contentWebViewHolder保存到map中便于管理
                cacheContentWebViews.put(name, contentWebViewHolder);
                if (!TextUtils.isEmpty(globalUserAgent)) {
                    contentWebViewHolder.setUserAgent(globalUserAgent);
                    defaultUa = globalUserAgent;
                } else {
                    defaultUa = contentWebViewHolder.getUserAgent();
                }
            }
        });

        if (Looper.myLooper() != Looper.getMainLooper()) {
            while (TextUtils.isEmpty(defaultUa)) {
            }
        }
    }

    /**
     * Both name and url must be non-empty. Because the Handler runs posts in order, calling init
     * and then load from one thread works even before init's Runnable has run.
     */
    public static void load(final String name, final String url) {
        LogUtils.d(String.format("load:%s,url:%s", name, url));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                // Unlike the other setters, which return silently, an unknown name here is logged
                // as an error.
                if (contentWebViewHolder == null) {
                    LogUtils.e(String.format("the name %s does not init,please check it!!!",
                            name));
                    return;
                }
                contentWebViewHolder.load(url);
            }
        });
    }

    public static void hide(final String name) {
        LogUtils.d(String.format("hide:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.hide();
            }
        });
    }

    /**
     * The log line shows null for the holder when the name was never initialised or was removed.
     */
    public static void show(final String name) {
        LogUtils.d(String.format("show:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("Runnable show:" + name + ",contentWebViewHolder:" + contentWebViewHolder);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.show();
            }
        });
    }

    /**
     * @param name 对应的webView的key
     **/
    public static void setZoomEnable(final String name, final boolean enabled) {
        LogUtils.d(String.format("setZoomEnable:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.setZoomEnable(enabled);
            }
        });
    }

    /**
     * Boxed overload with the same flow as the primitive one; the Boolean is passed on to the
     * holder unchanged.
     */
    public static void setZoomEnabled(final String name, final Boolean enabled) {
        LogUtils.d(String.format("setZoomEnable:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.setZoomEnable(enabled);
            }
        });
    }

    /***
     * @param name 对应的webView的key
     **/
    public static void setFrame(final String name, final int x, final int y,
                                final int width, final int height) {
        // Each value is turned into a string before formatting, so in the Integer overload a null
        // logs as "null" instead of failing in the format call.
        LogUtils.d(String.format("setFrame:%s,x:%s,y:%s,width:%s,height:%s", name, x + "", y + "",
                width + "", height + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                // Coordinates and size are passed through with no range check here, so a negative
                // width reaches the holder as is.
                contentWebViewHolder.setFrame(x, y, width, height);
            }
        });
    }

    /**
     * Integer overload for callers that pass boxed values; the arguments are forwarded unchanged
     * to the holder's setFrame.
     */
    public static void setFrame(final String name, final Integer x, final Integer y,
                                final Integer width, final Integer height) {
        LogUtils.d(String.format("setFrame:%s,x:%s,y:%s,width:%s,height:%s", name, x + "", y + "",
                width + "", height + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.setFrame(x, y, width, height);
            }
        });
    }

    /**
     * @param name    对应的webView的key
     **/
    public static void setBouncesEnabled(final String name, final Boolean enabled) {
        LogUtils.d(String.format("setBouncesEnabled:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.setBouncesEnabled(enabled);
            }
        });
    }

    public static void setBouncesEnabled(final String name, final boolean enabled) {
        LogUtils.d(String.format("setBouncesEnabled:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.setBouncesEnabled(enabled);
            }
        });
    }

    /**
     * @param name 对应的webView的key
     * @describe 关闭对应的WebView
     **/
    public static void close(final String name) {
        LogUtils.d(String.format("close:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                // The map entry stays after close, so later calls with this name still find the
                // same holder; only remove deletes it.
                contentWebViewHolder.close();
            }
        });
    }

    public static void setBackButtonEnabled(final String name, final Boolean enabled) {
        LogUtils.d(String.format("setBackButtonEnabled:%s,enabled:%s", name, enabled + ""));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.setBackEnabled(enabled);
            }
        });
    }

    public static void setBackButtonEnabled(final String name, final boolean enabled) {
        LogUtils.d(String.format("setBackButtonEnabled:%s,enabled:%s", name, enabled + ""));

        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.setBackEnabled(enabled);
            }
        });
    }

    /**
     * Takes and ignores its arguments; the boxed and primitive overloads exist only so either kind
     * of call resolves.
     */
    public static void setShowSpinnerWhileLoading(String name, Boolean flag) {
        // do nothing
    }

    public static void setShowSpinnerWhileLoading(String name, boolean flag) {
        // do nothing
    }

    /***
     * 都没有设置的时候取默认值，存在，则取存在的值
     ***/
    public static String getUserAgent(String name) {
        // Runs on the calling thread with no post. Lookup order: a value stored by setUserAgent,
        // then defaultUa; after setUserAgent("a", "X"), name "a" gives "X" and name "b" gives
        // defaultUa. An empty name gives "".
        LogUtils.d(String.format("getUserAgent:%s", name));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return "";
        }
        if (cacheUserAgents.containsKey(name)) {
            return cacheUserAgents.get(name);
        }
        return defaultUa;
    }

    /**
     * Affects only holders created by later init calls; holders already built keep their current
     * agent.
     */
    public static void setGlobalUserAgent(String userAgent) {
        globalUserAgent = userAgent;
    }

    /**
     * Fills globalUserAgent once from a temporary WebView's default settings string, destroying
     * that view after the read; later calls return the stored value with no new view.
     */
    public static String getGlobalUserAgent() {
        if (TextUtils.isEmpty(globalUserAgent)) {
            // Off the main thread the WebView is created through the Handler and the caller spins
            // until the string is set; on the main thread it is built directly, since posting and
            // waiting there would never let the Runnable run.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = WebViewManager.getInstance().getWebView(UnityPlayer
                                .currentActivity);
                        globalUserAgent = webView.getSettings().getUserAgentString();
                        WebViewManager.getInstance().onDestroy(webView);
                    }
                });

                while (TextUtils.isEmpty(globalUserAgent)) {

                }
            } else {
                WebView webView = WebViewManager.getInstance().getWebView(UnityPlayer
                        .currentActivity);
                globalUserAgent = webView.getSettings().getUserAgentString();
                WebViewManager.getInstance().onDestroy(webView);
            }
        }

        return globalUserAgent;
    }

    /**
     * @param content 设置自定义UA头
     **/
    public static void setUserAgent(final String name, final String content) {
        LogUtils.d(String.format("setUserAgent:%s,content:%s", name, content));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        // Stored before posting, so getUserAgent returns it at once even when no holder exists
        // yet; init does not read this map, so a holder created later is not given this value.
        cacheUserAgents.put(name, content);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.setUserAgent(content);
            }
        });
    }

    /**
     * @param enabled true：隐藏顶部导航条；false：显示顶部导航条
     **/
    public static void hideNavigationBar(final String name, final Boolean enabled) {
        LogUtils.d(String.format("hideNavigationBar:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The holder is looked up on the main thread, so an init posted earlier is already
                // reflected here.
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("hideNavigationBar contentWebViewHolder : " + contentWebViewHolder);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.hideNavigationBar(enabled);
            }
        });
    }

    /**
     * @param enabled true：隐藏顶部导航条；false：显示顶部导航条
     **/
    public static void hideNavigationBar(final String name, final boolean enabled) {
        LogUtils.d(String.format("hideNavigationBar:%s,enabled:%s", name, enabled + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentWebViewHolder contentWebViewHolder = cacheContentWebViews.get(name);
                LogUtils.d("hideNavigationBar contentWebViewHolder : " + contentWebViewHolder);
                if (contentWebViewHolder == null) {
                    return;
                }
                contentWebViewHolder.hideNavigationBar(enabled);
            }
        });
    }

    /**
     * @param name 对应的webView的key
     * @return 返回对应的ContentWebViewHolder
     */
    public static ContentWebViewHolder get(String name) {
        // Reads the map on the calling thread with no post, so it returns null for an unknown name
        // and also right after init, before init's Runnable has run.
        return cacheContentWebViews.get(name);
    }

    /**
     * Package-private membership check, read directly on the calling thread like get.
     */
    static boolean contains(String name) {
        return cacheContentWebViews.containsKey(name);
    }

    /**
     * Stores env and game biz in H, then starts PreloadManager.load with
     * UnityPlayer.currentActivity; all three run on the calling thread, in that order.
     */
    public static void preload(String env, String gameBiz) {
        H.setEnv(env);
        H.setGameBiz(gameBiz);
        PreloadManager.load(UnityPlayer.currentActivity);
    }

    /**
     * Same sequence as the other overload, with the activity given by the caller.
     */
    public static void preload(Activity activity, String env, String gameBiz) {
        H.setEnv(env);
        H.setGameBiz(gameBiz);
        PreloadManager.load(activity);
    }

    /**
     * @param name 对应的webView的key
     */
    public static void remove(String name) {
        // Drops only the map entry and does not call close on the holder; it runs at once, ahead
        // of any still-queued Runnables for the name, which then find null and do nothing.
        cacheContentWebViews.remove(name);
    }

    /**
     * 判断key是否为空
     */
    private static boolean nameIsNull(String name) {
        // TextUtils.isEmpty is true for both null and "", so either counts as a missing name.
        return TextUtils.isEmpty(name);
    }

    /**
     * Runs on the calling thread with no post; the listener is kept in the static field, one at a
     * time.
     */
    public static void setCallbackListener(Listener callBack) {
        listener = callBack;
    }

    /**
     * Implemented by callers and registered through setCallbackListener; one implementation is
     * held at a time.
     */
    public interface Listener {
        /**
         * 界面关闭时触发
         */
        void onClose();

        /**
         * 每次onPageFinish时触发的事件
         */
        void onPageFinish();
    }

}
