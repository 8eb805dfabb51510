/*
 * Holds process-wide static settings for the web view: the base and preload hosts chosen by an
 * environment code, a business key and a preload switch. setEnv and setGameBiz change these
 * statics. getPreloadUrl reads them together with game, language, channel, login and network
 * values taken from framework singletons, and builds the preload query string from all of them.
 * Both setters must therefore run before getPreloadUrl for their values to appear in the URL.
 */
package com.landaRen.sdk.webview.constants;

import android.content.Context;

import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.support.base.BaseInfo;
import com.landaRen.sdk.webview.common.utils.Tools;

public class H {

    public static String baseUrl = "https://sdk-static.vendor.example";
    public static String bizKey = "";
    /**
     * The default "0" belongs to the first group in setEnv, so the initial baseUrl and preloadUrl
     * match that environment.
     */
    static String env = "0";
    /**
     * The URL carries this value inverted as unregister, so true gives unregister=false.
     */
    public static boolean preloadEnabled = true;
    // preload config
    public static String preloadUrl = "https://webstatic.vendor.example/sw.html";

    /**
     * A code outside the listed cases matches no branch, so baseUrl, preloadUrl and env keep their
     * previous values. A null code throws NullPointerException from the string switch.
     */
    public static void setEnv(String envCode) {
        switch (envCode) {
            case "0":
            case "4":
            case "8":
            case "9":
            case "10":
            case "19":
                baseUrl = "https://sdk-static.vendor.example";
                preloadUrl = "https://webstatic.vendor.example/sw.html";
                env = envCode;
                break;
            case "1":
                baseUrl = "https://sandbox-sdk-static.vendor.example";
                preloadUrl = "https://webstatic-test.vendor.example/sw.html";
                env = envCode;
                break;
            case "2":
            case "5":
            case "11":
            case "20":
                baseUrl = "https://sdk-os-static.vendor.example";
                preloadUrl = "https://webstatic-sea.vendor.example/sw.html";
                env = envCode;
                break;
            case "3":
            case "7":
                baseUrl = "https://devapi-os-takumi.vendor.example";
                preloadUrl = "https://webstatic-sea-test.vendor.example/sw.html";
                env = envCode;
                break;
            case "6":
                baseUrl = "https://devapi-static.vendor.example/takumi";
                preloadUrl = "https://webstatic-test.vendor.example/sw.html";
                env = envCode;
                break;
        }
    }

    /**
     * The key is stored as given and sent as gameBiz; while it is still the default empty key, the
     * query holds "gameBiz=" with no value.
     */
    public static void setGameBiz(String key) {
        bizKey = key;
    }

    /**
     * Builds the preload URL with the game, account and device parameters appended as query.
     *
     * @param ctx
     * @return the full preload URL
     */
    public static String getPreloadUrl(Context ctx) {
        String game = InfoModuleHandler.Companion.getInstance().getGame();
        String lang = BaseInfo.Companion.getInstance().getLang();
        int channelId = BaseInfo.Companion.getInstance().getChannelId();
        FrameworkHandler handler = FrameworkHandler.Companion.getInstance();
        // Region, level and role id are asked of the login module as strings, each call with an
        // empty argument.
        String region = handler.moduleCallReturn("login", "get_region", "");
        // bundle_id is the package name of the application that owns the activity held by
        // SDKConfig.
        String bundleId = SDKConfig.Companion.getInstance().getActivity().getApplicationInfo().packageName;
        String level = handler.moduleCallReturn("login", "get_level", "");
        String uid = handler.moduleCallReturn("login", "get_role_id", "");
        // Ten %s placeholders are filled in order by ten arguments; channelId is an int printed
        // through %s.
        return String.format(preloadUrl + "?game=%s&gameBiz=%s&lang=%s&bundle_id=%s&region=%s&level=%s&network=%s&channel_id=%s&uid=%s&platform=android&unregister=%s",
                game, bizKey, lang, bundleId, region, level, Tools.getNetworkType(ctx), channelId, uid,String.valueOf(!preloadEnabled));
    }
}
