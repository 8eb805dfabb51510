/*
 * Fetches the webview preload switch and URL from a remote config endpoint, stores them in H's
 * static fields and in preferences, and falls back to the saved preferences when the request fails
 * or returns no values. The completion callback then creates and loads the named preload webview
 * with whatever preload URL is in place.
 */
package com.landaRen.sdk.webview.module.preload;

import android.app.Activity;
import android.text.TextUtils;

import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.constants.H;
import com.landaRen.sdk.webview.entity.ConfigApiEntity;
import com.landaRen.sdk.webview.entity.event.ConfigEntity;
import com.landaRen.support.http.Callback;
import com.landaRen.support.http.OkhttpHelper;
import com.landaRen.support.utils.PreferenceTools;

public class PreloadManager {

    public static void load(final Activity activity) {
        // The base URL and biz key are read when load is called, so they must already be set by
        // then.
        String url = H.baseUrl + "/combo/box/api/config/sw/precache?biz=" + H.bizKey + "&client=2";
        OkhttpHelper.get(url, null, new Callback<ConfigApiEntity>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ConfigApiEntity result) {
                // A null body or missing vals is handled like a failed request, so the last saved
                // settings are used instead.
                if (result == null || result.getVals() == null) {
                    //缓存默认get不到时兼容
                    PreloadManager.loadConfig(activity);
                } else {
                    ConfigEntity entity = result.getVals();
                    setConfig(entity.isEnable(), entity.getUrl(), activity);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                PreloadManager.loadConfig(activity);
            }

            @Override
            public void onComplete() {
                // The same name string is passed to init and load, so both calls address one
                // webview; renaming it in only one place would split them.
                MiHoYoWebview.init(activity, "preload_webview_name");
                MiHoYoWebview.load("preload_webview_name", H.getPreloadUrl(activity));
            }
        });

    }

    private static void setConfig(boolean enable, String url, Activity activity) {
        H.preloadEnabled = enable;
        PreferenceTools.saveBoolean(activity, "webview_config_enabled", enable);
        // An empty URL from the server keeps the current preload URL instead of clearing it.
        if (!TextUtils.isEmpty(url)) {
            H.preloadUrl = url;
        }
        // The empty value is still stored, and loadConfig skips empty URLs, so it never replaces
        // the current URL later.
        PreferenceTools.saveString(activity, "webview_config_url", url);
    }

    private static void loadConfig(Activity activity) {
        // On a first run with nothing saved, neither key exists and the existing values stay as
        // they are.
        if (PreferenceTools.contaisKey(activity, "webview_config_enabled")) {
            H.preloadEnabled = PreferenceTools.getBoolean(activity, "webview_config_enabled");
        }
        if (PreferenceTools.contaisKey(activity, "webview_config_url")) {
            String url = PreferenceTools.getString(activity, "webview_config_url");
            if (!TextUtils.isEmpty(url)) {
                H.preloadUrl = url;
            }
        }
    }
}
