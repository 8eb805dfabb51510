/*
 * Singleton module, plugged into the framework's BaseModule callbacks, that passes share requests
 * to ShareHandler and forwards permission and activity results to PermissionUtils. Most lifecycle
 * callbacks are empty. Script-side calls arrive through invoke and module-to-module calls through
 * moduleCall. Both end in ShareHandler.share, and the only difference is the source module name
 * passed along. Both return-value variants always give an empty string.
 */
package com.torvinor.module.share

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.utils.PermissionUtils

/**
 * 分享模块
 * */
class ShareModule private constructor() : BaseModule() {
    override fun init() {
    }

    override fun appOnCreate(app: Application) {
        // ShareHandler receives the application context rather than the Application itself.
        ShareHandler.instance.appOnCreate(app.applicationContext)
    }

    override fun attachBaseContext(context: Context, params: String?) {
    }

    override fun onStart() {
    }

    override fun onRestart() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are forwarded against the activity currently held by SDKConfig, so
        // PermissionUtils matches them to that activity.
        PermissionUtils.onActivityResult(SDKConfig.instance.activity, requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        // Permission grant results take the same route as activity results, using SDKConfig's
        // current activity.
        PermissionUtils.onRequestPermissionsResult(SDKConfig.instance.activity, requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke funcName $funcName params $params")
        // Any funcName other than "share_share" is logged and then ignored.
        when (funcName) {
            "share_share" -> {
                // An empty source module name marks a call that came through invoke rather than
                // from another module.
                ShareHandler.instance.share("", funcName, params)
            }
        }
    }

    override fun invokeReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        ComboLog.i("module call , from module name -> $fromModuleName,func name -> $funcName,params -> $params")
        when (funcName) {
            "share" -> {
                // The caller's module name is passed on here, unlike the empty name used by
                // invoke.
                ShareHandler.instance.share(fromModuleName, funcName, params)
            }
        }
    }

    override fun moduleCallReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun setDevParams(params: String) {
    }

    /**
     * A Kotlin object is initialised on first access, so the single ShareModule is created only
     * when instance is first read.
     */
    private object ShareHolder {
        val holder = ShareModule()
    }

    companion object {
        /**
         * Declared var, so the shared instance can be replaced at runtime.
         */
        var instance: ShareModule = ShareHolder.holder
    }
}
