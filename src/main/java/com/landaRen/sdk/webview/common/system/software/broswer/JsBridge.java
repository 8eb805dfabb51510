/*
 * Lets the page in a WebView trigger native actions and pushes data back into it. Page scripts
 * call the annotated methods to query the notification permission or open the system notification
 * settings. Native code calls jsCallNative with URLs whose host selects closing, or enabling or
 * disabling orientation. Orientation readings from the shared SensorManager are wrapped as events
 * and published into the page. sensorService records the types this bridge opened so
 * onWebDialogStop can close them.
 */
package com.landaRen.sdk.webview.common.system.software.broswer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.app.NotificationManagerCompat;

import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.system.hardware.SensorManager;
import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaRen.sdk.webview.common.utils.UnityUtils;
import com.landaRen.sdk.webview.entity.event.MiHoYoGameJSEvent;
import com.landaRen.sdk.webview.entity.event.OrientationEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JsBridge {
    private Context           context;
    private WebView           webView;
    /**
     * Types opened through this bridge, one entry per enable request.
     */
    private List<SensorManager.SensorType> sensorService;

    /**
     * 查询推送权限开关状态
     */
    @JavascriptInterface
    public void checkPushPermissions(final String funcName) {

        // JavascriptInterface methods run on a WebView background thread, so the work is posted to
        // the main handler where evaluateJavascript may be called.
        MiHoYoWebview.mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("checkPushPermissions:" + funcName);
                String isOpen;
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                // Becomes "true" or "false", which buildCallbackScript inserts as a raw JS
                // boolean.
                isOpen = String.valueOf(notificationManagerCompat.areNotificationsEnabled());

                webView.evaluateJavascript(buildCallbackScript(funcName, isOpen), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        });
    }

    private static String buildCallbackScript(String funcName, String arg) {
        // Walks the dotted name from window: for "app.cb", o ends as window.app and f as
        // window.app.cb, and f is called with o as this and v as its argument; if a segment is
        // missing or f is not a function, nothing runs. The name is quoted into a string literal,
        // but arg is inserted verbatim and must be a valid JS expression.
        return "(function(n,v){var o=window,f=window,p=String(n).split('.');"
                + "for(var i=0;i<p.length&&f!=null;i++){o=f;f=f[p[i]];}"
                + "if(typeof f==='function'){return f.call(o,v);}})("
                + JSONObject.quote(funcName) + "," + arg + ")";
    }

    /**
     * 推送权限设置页
     */
    @JavascriptInterface
    public void openPushSetting(final String funcName) {

        Intent intent = new Intent();
        String packageName = context.getPackageName();
        int uid = context.getApplicationInfo().uid;

        // Both branches use the same action; API 26 and later get the documented extras, and older
        // releases get the app_package and app_uid extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid);
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", uid);
        }
        context.startActivity(intent);
    }

    public JsBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        sensorService = new ArrayList<SensorManager.SensorType>();
    }

    public interface JSCallback {
        void onResult(String result);
    }

    public void callMiHoYoGameJS(final MiHoYoGameJSEvent event) {
        callMiHoYoGameJS(event, null);
    }

    public void callMiHoYoGameJS(final MiHoYoGameJSEvent event, final JSCallback callback) {
        if (event == null) {
            LogUtils.w("callMiHoYoGameJS but event is null!");
            // event is null, ignoring
            return;
        }
        // The serialised event becomes the argument of the page's global SDK publish call; the
        // callback, if given, receives the script result as a JSON string.
        String executeString = "javascript:miHoYoGameJSSDK.publish(" + event.toJSONString() + ")";
        webView.evaluateJavascript(executeString, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (callback != null) {
                    callback.onResult(value);
                }
            }
        });
    }

    public void jsCallNative(String gameObj, final String url) {
        // Every URL is forwarded to the named game object first, whatever its host.
        UnityUtils.sendUnityMessage(gameObj, "OnGetUniWebViewMessage", url);
        Uri    uri  = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtils.equals("close", host)) {
            if (MiHoYoWebview.listener != null) {
                MiHoYoWebview.listener.onClose();
            }
        } else if (TextUtils.equals("enable_orientation", host)) { // 页面重力感应传感器服务
            // Added on every enable, so two enables leave two entries and one disable removes only
            // one, while the sensor itself is registered once.
            sensorService.add(SensorManager.SensorType.TYPE_OLD_ORIENTATION);
            SensorManager.getInstance()
                         .open(webView.getContext(),
                               SensorManager.SensorType.TYPE_OLD_ORIENTATION);
            // Set after open, so readings arriving before this call are dropped unless an earlier
            // enable already set a handler.
            SensorManager.getInstance().setSensorEventListener(
                    SensorManager.SensorType.TYPE_OLD_ORIENTATION,
                    new SensorManager.SensorEventHandlerListener() {
                        @Override
                        public void handle(String data) {
                            callMiHoYoGameJS(new OrientationEvent(data));
                        }
                    });
        } else if (TextUtils.equals("disable_orientation", host)) {
            sensorService.remove(SensorManager.SensorType.TYPE_OLD_ORIENTATION);
            SensorManager.getInstance()
                         .close(webView.getContext(),
                                SensorManager.SensorType.TYPE_OLD_ORIENTATION);
        }
    }

    /**
     * 关闭dialog时回收传感器
     */
    public void onWebDialogStop() {
        if (sensorService != null && !sensorService.isEmpty()) {
            // Looping over a copy lets entries be removed from the list without a
            // ConcurrentModificationException; a duplicate entry calls close again, which then
            // does nothing.
            for (SensorManager.SensorType value : new ArrayList<>(sensorService)) {
                sensorService.remove(value);
                SensorManager.getInstance().close(webView.getContext(), value);
            }
        }
    }
}
