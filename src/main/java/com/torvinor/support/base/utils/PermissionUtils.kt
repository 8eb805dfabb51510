/*
 * Keeps one pending Request per request code in a concurrent map. requestPermission registers the
 * request and asks the system, and the activity must forward onRequestPermissionsResult and
 * onActivityResult for the flow to continue. Every ending goes through finish, which drops the
 * entry and calls onSuccess or onFailure. The explained flag limits the tips dialog to one showing
 * per request, and inSettings sends the next result to onActivityResult instead of the permission
 * callback.
 */
package com.torvinor.support.base.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.landaRen.support.utils.LogUtils
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.view.OneButtonDialog
import com.torvinor.support.base.view.TwoButtonDialog
import java.util.concurrent.ConcurrentHashMap

/**
 * Asks for one runtime permission with the SDK's dialogs. A first denial shows the tips once and
 * asks again; a denial for good offers the app's settings page. The activity passes its
 * permission and activity results on here.
 */
class PermissionUtils {

    interface RequestPermissionResultCallback {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * The default button texts are read from the SDK's string table when the object is built.
     */
    class TipsUIParam(val tips: String?, val confirm: String? = BaseInfo.instance.getString("tips_button_confirm"))

    class GotoSettingUIParam(
        val title: String?,
        val msg: String?,
        val cancel: String? = BaseInfo.instance.getString("file_upload_setting_cancel"),
        val confirm: String? = BaseInfo.instance.getString("file_upload_setting_confirm")
    )

    class RequestPermissionParam(
        val requestCode: Int,
        val permission: String,
        val callback: RequestPermissionResultCallback?,
        val tipsUIParam: TipsUIParam?,
        val gotoSettingUIParam: GotoSettingUIParam?
    )

    /**
     * Per-request state that the system callbacks cannot carry: whether the tips were shown and
     * whether the user was sent to settings.
     */
    private class Request(val param: RequestPermissionParam) {
        var explained = false
        var inSettings = false
    }

    companion object {
        private val requests = ConcurrentHashMap<Int, Request>()

        fun requestPermission(activity: Activity, param: RequestPermissionParam) {
            // If the permission is already granted, the callback fires at once and nothing is
            // stored.
            if (granted(activity, param.permission)) {
                param.callback?.onSuccess()
                return
            }
            val request = Request(param)
            // A new request with the same code replaces the older one, so the older one receives
            // no further results.
            requests[param.requestCode] = request
            ask(activity, request)
        }

        fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
            // Unknown codes are ignored, and so are results that arrive while the user is in
            // settings.
            val request = requests[requestCode]?.takeIf { !it.inSettings } ?: return
            val param = request.param
            when {
                // empty when the request was interrupted
                grantResults == null || grantResults.isEmpty() -> finish(request, false)
                // Only the first result is read, because each request asks for exactly one
                // permission.
                grantResults[0] == PackageManager.PERMISSION_GRANTED -> finish(request, true)
                // A rationale of true means a plain denial. The tips show once and the permission
                // is asked again; a second plain denial fails.
                ActivityCompat.shouldShowRequestPermissionRationale(activity, param.permission) ->
                    if (param.tipsUIParam != null && !request.explained) showTips(activity, request) else finish(request, false)
                // No rationale after a denial means the system won't ask again, so only the
                // settings page is left.
                param.gotoSettingUIParam != null -> showGotoSetting(activity, request)
                else -> finish(request, false)
            }
        }

        /**
         * Back from the settings page: the permission decides.
         */
        fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            // resultCode and data are not read; the permission's state on return decides the
            // outcome.
            val request = requests[requestCode]?.takeIf { it.inSettings } ?: return
            finish(request, granted(activity, request.param.permission))
        }

        private fun granted(activity: Activity, permission: String) =
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

        private fun ask(activity: Activity, request: Request) {
            ActivityCompat.requestPermissions(activity, arrayOf(request.param.permission), request.param.requestCode)
        }

        private fun finish(request: Request, success: Boolean) {
            // The two-argument remove drops the entry only if it is still this request, so a newer
            // request under the same code survives.
            requests.remove(request.param.requestCode, request)
            if (success) request.param.callback?.onSuccess() else request.param.callback?.onFailure()
        }

        private fun showTips(activity: Activity, request: Request) {
            // Set first, so a later denial goes to settings or failure rather than to the tips
            // again.
            request.explained = true
            val ui = request.param.tipsUIParam!!
            // Not cancelable, so the only way out is the button, which asks again.
            OneButtonDialog(activity, { dialog ->
                dialog.dismiss()
                ask(activity, request)
            }, ui.tips, ui.confirm).apply { setCancelable(false) }.show()
        }

        private fun showGotoSetting(activity: Activity, request: Request) {
            val ui = request.param.gotoSettingUIParam!!
            // lateinit lets the listener refer to the dialog it is passed into.
            lateinit var dialog: TwoButtonDialog
            dialog = TwoButtonDialog(activity, object : TwoButtonDialog.OnClickListener {
                override fun onLeftButtonClick() {
                    dialog.dismiss()
                    finish(request, false)
                }

                override fun onRightButtonClick() {
                    dialog.dismiss()
                    // Set before launching, so any permission result in the meantime is ignored
                    // and onActivityResult takes over.
                    request.inSettings = true
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                    try {
                        // The permission request code is reused as the activity request code,
                        // which ties the return from settings back to this request.
                        activity.startActivityForResult(intent, request.param.requestCode)
                    } catch (e: ActivityNotFoundException) {
                        LogUtils.e("no settings page", e)
                        finish(request, false)
                    }
                }
            }, ui.title, ui.msg, ui.cancel, ui.confirm)
            dialog.setCancelable(false)
            dialog.show()
        }
    }
}
