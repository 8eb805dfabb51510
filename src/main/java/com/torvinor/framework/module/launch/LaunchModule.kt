/*
 * Exposes the launch features to the host layer by mapping function-name strings onto
 * LaunchHander. invokeReturn answers synchronous queries as strings, and invoke fires actions with
 * no return value. moduleCall receives replies from other modules and forwards user-agreement
 * results to the host callback. Of the lifecycle hooks, only onRequestPermissionsResult does
 * anything; it passes permission results on so the pending request can be answered.
 */
package com.torvinor.framework.module.launch

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Environment
import androidx.core.app.NotificationManagerCompat
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.ComboConst
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import org.json.JSONException
import org.json.JSONObject

class LaunchModule : BaseModule() {

    companion object {
        /**
         * Single instance, created by the holder object on first access.
         */
        var instance: LaunchModule = LaunchHolder.holder
    }

    private object LaunchHolder {
        val holder = LaunchModule()
    }

    /**
     * Each result comes back as a string: "true"/"false" for checks, and a decimal count of free
     * bytes for disk space.
     */
    override fun invokeReturn(funcName: String, params: String?): String {
        ComboLog.i("invoke return funcName $funcName , params $params")
        when (funcName) {
            "launch_is_notification_open" -> {
                val notificationManagerCompat = NotificationManagerCompat.from(SDKConfig.instance.activity)
                return notificationManagerCompat.areNotificationsEnabled().toString()
            }
            "launch_get_disk_free_space" -> return Environment.getExternalStorageDirectory().freeSpace.toString()
            "launch_is_permission_open" -> return LaunchHander.instance.isPermissionOpen(params).toString()
        }
        // Unknown function names yield an empty string rather than an error.
        return ""
    }

    override fun init() {}

    override fun setDevParams(params: String) {}

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke funcName $funcName params $params")
        // Unrecognized names are silently ignored. Results for permissions and user agreements
        // arrive later through callbacks, not from this call.
        when (funcName) {
            "launch_show_notification" -> LaunchHander.instance.showNotification(params)
            "launch_del_notification" -> LaunchHander.instance.delNotification(params)
            "launch_open_notification_setting" -> LaunchHander.instance.openNotificationSetting()
            "launch_request_permission" -> LaunchHander.instance.requestPermission(params)
            "launch_open_url" -> LaunchHander.instance.openUrl(params)
            "launch_show_user_agreement" -> LaunchHander.instance.showUserAgreement(params)
            "launch_show_user_agreement_with_parameters" -> LaunchHander.instance.showUserAgreementWithParam(params)
        }
    }

    override fun moduleCallReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        ComboLog.i("moduleCall fromModuleName : $fromModuleName funcName $funcName params $params")
        when (funcName) {
            "show_user_agreement" -> {
                try {
                    val json = JSONObject(params)
                    // A reply whose ret equals SHOW is swallowed. Any other ret value sends the
                    // raw reply JSON to the host under the matching launch function name.
                    if (json.getInt("ret") != ComboConst.ModuleCallCode.UserAgreement.SHOW) {
                        FrameworkHandler.instance.callback("launch_show_user_agreement", params)
                    }
                } catch (e: JSONException) {
                    // This is also reached when "ret" is missing or not an integer, because getInt
                    // throws JSONException; no callback is sent then.
                    ComboLog.i("SHOW_USER_AGREEMENT json error", e)
                }
            }
            "show_user_agreement_with_parameters" -> {
                try {
                    val json = JSONObject(params)
                    if (json.getInt("ret") != ComboConst.ModuleCallCode.UserAgreement.SHOW) {
                        FrameworkHandler.instance.callback("launch_show_user_agreement_with_parameters", params)
                    }
                } catch (e: JSONException) {
                    ComboLog.i("SHOW_USER_AGREEMENT json error", e)
                }
            }
        }
    }

    override fun onStart() {}

    override fun onRestart() {}

    override fun onNewIntent(intent: Intent?) {}

    override fun onSaveInstanceState(outState: Bundle?) {}

    override fun onResume() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onConfigurationChanged(newConfig: Configuration?) {}

    override fun onPause() {}

    override fun onStop() {}

    /**
     * Required for requestPermission to deliver its deferred result, because LaunchHander filters
     * on its own 1000–1999 code range.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        LaunchHander.instance.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {}

    override fun onDestroy() {}

    override fun attachBaseContext(context: Context, params: String?) {}

    /**
     * No application-level setup is needed; everything runs against SDKConfig's current activity
     * when called.
     */
    override fun appOnCreate(app: Application) {}
}
