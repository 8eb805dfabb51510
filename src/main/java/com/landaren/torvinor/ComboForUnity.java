/*
 * Connects Unity to the TorviNor SDK. Unity calls invoke with a function name, params and a reply
 * index. invoke records index to name in the callback map and posts the SDK call to the main
 * looper. Results come back through mCallback.onResult, which picks a UnitySendMessage method on
 * the "MiHoYoSDK" object from the function name. The static fields callback, isInit, initCache and
 * loginCache are shared between the invoke side and the result side. mCallback only reaches
 * TorviNor through init, so init has to run before SDK results can be routed.
 */
package com.landaren.torvinor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.torvinor.framework.ComboCallback;
import com.torvinor.framework.TorviNor;
import com.landaRen.support.utils.GsonUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * combo sdk 入口类
 */
public class ComboForUnity {

    /**
     * isInit and initCache settle the race around login_init: a result that arrives first is kept
     * in initCache; a Unity call that arrives first sets isInit so the result is forwarded
     * directly.
     */
    private static boolean isInit = false;
    //index，funcName
    private static HashMap<Integer,String> callback = new HashMap<Integer,String>();
    /**
     * All TorviNor.invoke calls are posted here so they run on the main looper whatever thread
     * Unity calls from.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());
    private static String initCache = null;
    /**
     * Holds the latest login_notify_login result until a login_login invoke uses it; a newer
     * notification overwrites it.
     */
    private static String loginCache = null;
    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void init(Activity context) {
        Log.d("ComboForUnity", "init");
        // Hands mCallback to the SDK, which is how results reach onResult and, from there, Unity.
        TorviNor.init(context, mCallback);
    }

    /**
     * An empty funcName is answered locally with ret "-10" instead of reaching TorviNor.
     */
    public static String invokeReturn(final String funcName, final String params) {
        Log.d("ComboForUnity", "invokeReturn: funcName:" + funcName + " params:" + params);
        if (TextUtils.isEmpty(funcName)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("ret", "-10");
            map.put("msg", "no such method " + funcName);
            return GsonUtils.toString(map);
        }
        // Unlike invoke, this runs synchronously on the caller's thread and returns the SDK's
        // string directly, with no index and no main-looper post.
        return TorviNor.invokeReturn(funcName,params);
    }

    /**
     * Fire-and-forget. For a positive index, the answer comes later through OnGetInvokeResponse
     * with that index. An empty funcName is only logged and Unity gets no reply at all.
     */
    public static void invoke(final String funcName, final String params, final int index) {
        Log.d("ComboForUnity", "invoke: funcName:" + funcName + " params:" + params + " index:" + index);
        if (TextUtils.isEmpty(funcName)) {
            Log.d("ComboForUnity", "no such method " + funcName);
            return;
        }
        if ("login_init".equals(funcName)) {
            // initCache is never cleared, so a second login_init replays the same result and still
            // calls all_game_init again.
            if (!TextUtils.isEmpty(initCache)) {
                Log.d("ComboForUnity", "send init callback to Unity");
                UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnInitResponse",initCache);
            } else {
                // Nothing resets isInit, so once Unity has asked, every later login_init result
                // goes straight to OnInitResponse instead of initCache.
                isInit = true;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Unity's login_init is sent to the SDK under the name all_game_init.
                    TorviNor.invoke("all_game_init",params);
                }
            });
            return;
        } else if ("login_login".equals(funcName) && !TextUtils.isEmpty(loginCache)) {
            // A cached login is answered at once and the SDK is not called. The index is merged
            // into the cached object rather than wrapped, so {"ret":0,"data":{...}} with index 5
            // becomes {"ret":0,"data":{...},"index":5}. If loginCache does not parse, the cache is
            // kept and the call falls through to the normal path.
            try {
                JSONObject jsonObject = new JSONObject(loginCache);
                jsonObject.put("index",index);
                sendInvokeCallback(jsonObject.toString());
                loginCache = null;
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Index -1 means no reply is wanted, so no entry is registered.
        if (index != -1) {
            // Only one pending index is kept per funcName. After invoke("x",p,3) then
            // invoke("x",p,4), only 4 maps to "x", and caller 3 never receives a reply.
            Iterator<Map.Entry<Integer, String>> it = callback.entrySet().iterator();
            while(it.hasNext()){
                String value = it.next().getValue();
                if (funcName.equals(value)) {
                    it.remove();
                }
            }
            // Reusing an index that is still pending replaces the name it was waiting for.
            callback.put(index,funcName);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                TorviNor.invoke(funcName,params);
            }
        });
    }

    private static void sendInvokeCallback (String data) {
        Log.d("ComboForUnity", "send OnGetInvokeResponse callback to Unity");
        UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnGetInvokeResponse",data);
    }

    /**
     * The result is stored as a plain string under "values" and is not parsed, so a JSON result
     * reaches Unity as an escaped string inside the wrapper.
     */
    private static void sendWebCallback (String data) {
        Log.d("ComboForUnity", "send OnOtherNotifyCallback callback to Unity");
        JSONObject callback = new JSONObject();
        try {
            callback.putOpt("module", "web");
            callback.putOpt("values", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnOtherNotifyCallback",callback.toString());
    }

    /**
     * A result that is not valid JSON is logged and dropped, and Unity hears nothing.
     */
    private static void sendDownloadCallback(final String funcName, final String res) {
        try {
            JSONObject responseObj = new JSONObject(res);
            // Only ret 0 of a name with "notify_" is forwarded, as for other notifications; ret
            // may come back as "0" or "0.0" depending on how the number was parsed.
            if (funcName.contains("notify_") && responseObj.opt("ret") != null
                    && ("0.0".equals(responseObj.opt("ret").toString())
                    || "0".equals(responseObj.opt("ret").toString()))) {
                String obj = getDataObj(funcName, responseObj);
                Log.d("ComboForUnity", "send OnDownloadNotificationCallback callback to Unity :" + obj);
                UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnDownloadNotificationCallback",obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The data value is kept as a JSON value. A result {"ret":0,"data":{"a":1}} for
     * "download_notify_done" becomes {"event":"done","param":{"a":1}}, with the object nested
     * rather than stringified.
     */
    private static String getDataObj(final String funcName, JSONObject responseObj) {
        JSONObject obj = new JSONObject();
        try {
            // "x_notify_y" gives event "y"; the caller passes only names with "notify_".
            obj.putOpt("event", funcName.split("notify_")[1]);
            obj.putOpt("param", responseObj.opt("data") == null ? "" : responseObj.opt("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Branch order decides the route: login_init, then names with a pending index, then
     * login_notify_login, then names starting with "web", then "download", then the rest. For
     * example, a "web..." name that Unity invoked with an index is answered through
     * OnGetInvokeResponse and not through the web route.
     */
    private static ComboCallback mCallback = new ComboCallback() {
        @Override
        public void onResult(String funcName, String result) {
            Log.d("ComboForUnity", "mCallback-->onResult: funcName :" + funcName + "  result:" + result);
            // login_init is checked first, so it never goes through OnGetInvokeResponse even if an
            // index was registered for it.
            if ("login_init".equals(funcName)) {
                if (isInit) {
                    Log.d("ComboForUnity", "send init callback to Unity");
                    UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnInitResponse",result);
                } else {
                    initCache = result;
                }
            } else if (!TextUtils.isEmpty(funcName)
                    && callback.containsValue(funcName)) {
                Iterator<Map.Entry<Integer, String>> it = callback.entrySet().iterator();
                while(it.hasNext()){
                    Map.Entry<Integer, String> entry = it.next();
                    // Only the first entry with this name is answered and removed. invoke keeps at
                    // most one index per name, so there is normally only one.
                    if (!funcName.equals(entry.getValue())) {
                        continue;
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.putOpt("index",entry.getKey());
                        // The result goes in as a string, so Unity receives
                        // {"index":n,"data":"<escaped result>"}. This differs from the
                        // cached-login reply, where the index is merged into the object.
                        jsonObject.putOpt("data",result);
                    } catch (JSONException e) {
                        Log.e("ComboForUnity", "find funcName:" + funcName + ",but the put index json error", e);
                    }
                    it.remove();
                    sendInvokeCallback(jsonObject.toString());
                    break;
                }

            } else if (!TextUtils.isEmpty(funcName)
                    && "login_notify_login".equals(funcName)) {
                Log.d("ComboForUnity", "login cache!");
                // The result is not sent to Unity here. It waits for the next login_login invoke,
                // which replies from it without calling the SDK.
                loginCache = result;
            } else if (!TextUtils.isEmpty(funcName)
                    && funcName.startsWith("web")) {
                sendWebCallback(result);
            } else if (!TextUtils.isEmpty(funcName)
                    && funcName.startsWith("download")) {
                sendDownloadCallback(funcName,result);
            } else {
                // Anything else is forwarded only if funcName contains "notify_" and ret is 0; all
                // other results are dropped.
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObj != null && !TextUtils.isEmpty(funcName) && funcName.contains("notify_")
                        && jsonObj.opt("ret") != null
                        && ("0.0".equals(jsonObj.opt("ret").toString()) || "0".equals(jsonObj.opt("ret").toString()))) {
                    Map<String, String> map = new HashMap<String, String>();
                    // "account_notify_logout" gives event "logout". Only the part between the
                    // first and second "notify_" is kept.
                    map.put("event", funcName.split("notify_")[1]);
                    // Unlike getDataObj, data is turned into a string here, so an object arrives
                    // at Unity as its JSON text inside "param".
                    map.put("param", jsonObj.opt("data") == null ? "" : jsonObj.opt("data").toString());
                    Log.d("ComboForUnity", "send OnNotificationCallback callback to Unity");
                    UnityPlayer.UnitySendMessage("MiHoYoSDK", "OnNotificationCallback",GsonUtils.toString(map));
                }
            }
        }
    };
    
    /**
     * Lifecycle calls below are passed straight through to TorviNor from TorviNorActivity.
     */
    public static void onStart() {
        TorviNor.onStart();
    }

    public static void onResume() {
        TorviNor.onResume();
    }

    public static void onRestart() {
        TorviNor.onRestart();
    }

    public static void onPause() {
        TorviNor.onPause();
    }

    public static void onStop() {
        TorviNor.onStop();
    }

    public static void onDestroy() {
        TorviNor.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        TorviNor.onNewIntent(intent);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TorviNor.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onAttachedToWindow() {
        TorviNor.onAttachedToWindow();
    }

    public static void onDetachedFromWindow() {
        TorviNor.onDetachedFromWindow();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        TorviNor.onActivityResult(requestCode, resultCode, data);
    }

    public static void onSaveInstanceState(Bundle outState) {
        TorviNor.onSaveInstanceState(outState);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        TorviNor.onConfigurationChanged(newConfig);
    }

    public static void onBackPressed() {
        TorviNor.onBackPressed();
    }
}
