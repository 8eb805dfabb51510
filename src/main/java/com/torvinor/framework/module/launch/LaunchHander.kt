/*
 * Backs the launch module's host-facing calls: local notifications, the system notification
 * settings screen, runtime permission requests, opening links, and user-agreement requests routed
 * to another module. openUrl checks a link against a path table and a host, then tries to open a
 * rewritten deep link in one fixed app package, falling back to a plain view intent. Permission
 * requests use codes from a rolling counter in 1000–1999. onRequestPermissionsResult accepts only
 * that range and reports 0, 1 or 2 back through FrameworkHandler.callback. All mutable state lives
 * in the single shared instance.
 */
package com.torvinor.framework.module.launch

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.framework.utils.NotificationUtils
import com.landaRen.support.utils.PermissionUtils
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

class LaunchHander private constructor(){

    companion object {
        /**
         * One shared instance, built by the holder object when it is first touched.
         */
        var instance: LaunchHander = LaunchHolder.holder
    }

    /**
     * Offset added to 1000 to make each request code. requestPermission resets it before it would
     * reach 1000.
     */
    var permissionIndex = 0


    private object LaunchHolder {
        val holder = LaunchHander()
    }

    // 格式：url and mysapp
    private val mysUrls = linkedMapOf<String, String>(
        "article/" to "mihoyobbs://article/",//文章详情
        "topicDetail/" to "mihoyobbs://topic/",//话题详情
        "accountCenter/" to "mihoyobbs://user/"//用户页
    )

    fun showNotification(params: String?) {
        try {
            val param = JSONObject(params)
            // Missing keys fall back to the defaults of optInt and optString rather than throwing.
            val id = param.optInt("id")
            val title = param.optString("title")
            val content = param.optString("content")
            NotificationUtils.show(SDKConfig.instance.activity, id, title, content, true, "", "", "", null)
        } catch (e: JSONException) {
            ComboLog.e("show notification error", e)
        }
    }

    fun delNotification(params: String?) {
        try {
            // The parsed value is discarded; this call only makes non-numeric input throw
            // NumberFormatException so it is logged and nothing is deleted.
            params?.toInt()
            NotificationUtils.delNotification(
                SDKConfig.instance.activity,
                FrameworkTools.stringToIntSafely(params, 0)
            )
        } catch (e: NumberFormatException) {
            ComboLog.e("params is not num", e)
        }
    }

    fun openNotificationSetting() {
        val intent = Intent()

        val context = SDKConfig.instance.activity.applicationContext
        val packageName = context.packageName

        val uid: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            uid = SDKConfig.instance.activity.applicationInfo.uid
        } else {
            TODO("VERSION.SDK_INT < DONUT")
        }

        // From API 26 the framework constants are used; older releases get the same action and
        // extras spelled as raw strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid)
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", uid)
        }

        SDKConfig.instance.activity.startActivity(intent)
    }

    fun openUrl(url: String?) {
        // Iteration follows insertion order of mysUrls, so the index passed to getUrlValue is 0
        // for articles, 1 for topics and 2 for user pages; the first matching key wins.
        for (entry in mysUrls.entries) {
            if (url != null) {
                if (url.contains(entry.key)) {
                    // A link without an id is opened as any other link below.
                    val value = getUrlValue(url, mysUrls.keys.indexOf(entry.key)) ?: break
                    openMYSAppOrChrome(url, entry.value + value)
                    return
                }
            }
        }
        if (url != null) {
            // Links on this host that matched no path key are wrapped whole, URL-encoded, into a
            // generic open-URL deep link.
            if (url.contains("bbs.landaren.com")) {
                openMYSAppOrChrome(url, "mihoyobbs://openURL?url=" + URLEncoder.encode(url))
                return
            }
        }
        // Reached for null, unmatched, or id-less links.
        openChrome(url)
    }

    fun isPermissionOpen(params: String?): Boolean {
        if (TextUtils.isEmpty(params)) {
            ComboLog.e("request permission but the params is null")
            // 参数为空时视为已授权
            return true
        }
        return PermissionUtils.checkPermission(SDKConfig.instance.activity, params)
    }

    fun requestPermission(params: String?) {
        // For example, with permissionIndex at 999 the code 1999 is used and the index becomes
        // 1000; the next call resets it to 0 and uses 1000.
        if (permissionIndex + 1000 >= 2000) {
            permissionIndex = 0
        }
        // Post-increment: the current index builds the code before it advances. When the check
        // reports the permission already held, success is sent at once; otherwise no callback
        // happens here.
        if (PermissionUtils.checkPermission(SDKConfig.instance.activity, permissionIndex++ + 1000, params)) {
            callbackPermission(0)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        // Ignores empty arrays and codes outside 1000–1999, so results for other modules' requests
        // produce no callback.
        if (permissions != null && permissions.isNotEmpty() && grantResults != null && grantResults.isNotEmpty() &&
            requestCode < 2000 && requestCode >= 1000
        ) {
            // Only the first permission's result is considered, even when several were requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callbackPermission(0)
            } else {
                // A false checkShow result is reported as state 2, any other denial as 1.
                if (!PermissionUtils.checkShow(SDKConfig.instance.activity, permissions[0]))
                // 弹出过1次后就不再弹出
                    callbackPermission(2)
                else
                    callbackPermission(1)
            }
        }
    }

    fun showUserAgreement(params: String?) {
        // The reply arrives later through LaunchModule.moduleCall under the function name
        // "show_user_agreement".
        FrameworkHandler.instance.moduleCall(
            "launch",
            "user_agreement", "show_user_agreement", params
        )
    }

    fun showUserAgreementWithParam(params: String?) {
        FrameworkHandler.instance.moduleCall(
            "launch",
            "user_agreement", "show_user_agreement_with_parameters", params
        )
    }

    private fun openMYSAppOrChrome(url: String, uri: String) {
        ComboLog.d("open app or chrome $url , $uri")
        val webpage = Uri.parse(uri)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            // Limits the intent to one app package. If that app cannot handle it, startActivity
            // throws and the catch falls back to the original web URL.
            intent.setPackage("com.landaren.hyperion")
        }

        // Needed when starting from a non-activity context; harmless from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            SDKConfig.instance.activity.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.w("start activity failed", e)
            openChrome(url)
        }
    }

    private fun openChrome(url: String?) {
        try {
            // Any failure, including no handler for the URI, is only logged, so openUrl never
            // throws from here.
            val webpage = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            SDKConfig.instance.activity.startActivity(intent)
        } catch (ex: Exception) {
            ComboLog.e("open chrome error", ex)
        }
    }

    // 根据url和type，获取相对应的参数
    // 0:文章详情
    private fun getUrlValue(url: String, type: Int): String? {
        if (TextUtils.isEmpty(url)) return null
        // Takes the last path segment and cuts off the query. For example, ".../article/12345?x=1"
        // yields value[0] = "12345".
        val segment = url.split("/")
        val value = segment[segment.size - 1].split("?")
        try {
            // Article and topic ids must be integers; a non-numeric id throws here, is caught, and
            // gives null.
            if (type != 2) {
                Integer.parseInt(value[0])
            }
            when (type) {
                0 -> if (url.contains("article/")) return value[0]
                1 -> if (url.contains("topicDetail/")) return value[0]
                // User pages take their id from the "id" query parameter instead of the path, so a
                // missing parameter returns null.
                2 -> if (url.contains("accountCenter/")) return getQuery(url, "id")
            }
        } catch (ignored: NumberFormatException) {

        }
        // Reached when the id is not numeric or the type's key is absent from the URL.
        return null
    }

    private fun getQuery(url: String, name: String): String? {
        val uri: Uri? = Uri.parse(url)

        return uri?.getQueryParameter(name)
    }

    /**
     * 向SDK回调权限申请的结果
     *
     * @param state 0 成功，1未授权，2被禁止
     */
    private fun callbackPermission(state: Int) {
        // The state is sent as its decimal string, for example "2".
        FrameworkHandler.instance.callback("launch_request_permission", state.toString())
    }
}
