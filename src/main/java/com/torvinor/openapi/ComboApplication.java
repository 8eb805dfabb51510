/*
 * Passes the base context and the create call to TorviNor ahead of the Application's own super
 * calls, then branches on which process is starting. The main process registers lifecycle
 * callbacks that count started activities and report foreground and background changes to
 * TorviNor. Any other process, on Android 9 and later with a matching target SDK, gets its own
 * WebView data directory suffix.
 */
package com.torvinor.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.torvinor.framework.TorviNor;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.framework.utils.FrameworkTools;

public class ComboApplication extends Application {

    /**
     * Activities started and not yet stopped; lifecycle callbacks run on the main thread, so it
     * needs no locking.
     */
    private int actCount;

    @Override
    protected void attachBaseContext(Context base) {
        ComboLog.i("attachBaseContext");
        TorviNor.attachBaseContext(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        ComboLog.i("application onCreate");
        TorviNor.appOnCreate(this);
        super.onCreate();
        String packageName = getApplicationContext().getPackageName();
        String currentProcessName = FrameworkTools.INSTANCE.getCurrentProcessName(this);
        // The default process name is the package name, so only the main process matches; a
        // process declared as ":remote" runs as the package name plus that suffix and takes the
        // else branch.
        if (packageName.equals(currentProcessName)) {
            initActivityLifecycle();
        } else {
            //非主进程中为 WebView 设置独立的数据目录后缀
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.P) {
                    String processName = getProcessName();
                    ComboLog.d("processName:" + processName);

                    if (!getApplicationContext().getPackageName().equals(processName)) {
                        // Android 9 does not let processes share one WebView data directory, and
                        // the suffix must be set before this process creates any WebView, hence it
                        // is done in onCreate.
                        WebView.setDataDirectorySuffix(processName);
                    }
                }
            }
        }
    }

    private void initActivityLifecycle() {
        ComboLog.d("onCreate " + getApplicationContext());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ComboLog.d("onActivityStarted:" + activity);
                actCount++;
                // Example: A starts (1, forward event), B starts (2), A stops (1), B stops (0,
                // background event); only the edges between 0 and 1 fire.
                if (actCount == 1) {
                    TorviNor.onAppForward();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ComboLog.d("onActivityStopped:" + activity);
                actCount--;
                if (actCount == 0) {
                    TorviNor.onAppBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
