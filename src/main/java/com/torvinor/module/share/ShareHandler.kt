/*
 * A singleton that initialises MobSDK and ShareSDK from the share_config.json asset, then carries
 * out share requests that arrive as JSON strings. appOnCreate must run first, because it fills
 * supportPlatform; until then every request is rejected as unsupported. A request passes from
 * share to preCheck, which checks platform support and, for image shares on some platforms, the
 * storage permission. It then goes to shareDirect, which sends the three mihoyo platforms to their
 * own SDK and all others to ShareSDK. Every outcome returns through callback as a JSON map with
 * ret, msg and optional data.
 */
package com.torvinor.module.share

import android.Manifest
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.BaseInfo
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PermissionUtils
import com.landaren.myssdk.share.utils.MysShareStatusListener
import com.mob.MobSDK
import com.mob.OperationCallback
import org.json.JSONException
import org.json.JSONObject
import com.torvinor.support.base.utils.PermissionUtils as ComboPermissionUtils

class ShareHandler private constructor() {

    var moduleName: String = ""
    var funcName: String = ""
    /**
     * Raw JSON of the latest request. preCheck parses this field rather than its own params
     * argument, so share must set it first; callback also reads it later for web callers.
     */
    private var shareParams: String? = ""

    /**
     * Platform codes enabled by the config file, filled by platformInit; stays empty if
     * appOnCreate fails before reaching it.
     */
    private val supportPlatform = mutableListOf<Int>()



    /**
     * Reads the config asset, initialises MobSDK with its app key and secret, submits policy
     * consent and registers the configured platforms. Any failure is logged and swallowed, such as
     * a missing asset, invalid JSON or a missing key. That can leave supportPlatform empty or only
     * partly filled.
     */
    fun appOnCreate(context: Context) {
        try {
            context.assets.open(ShareConst.ShareModuleKey.SHARE_CONFIG).bufferedReader().use { it.readText() }.let { JSONObject(it) }.also { jsonObject ->
                //初始化
                MobSDK.init(context, jsonObject.getString(ShareConst.ShareModuleKey.MOB_APPKEY), jsonObject.getString(ShareConst.ShareModuleKey.MOB_APPSECRET))
                // Consent is always submitted as granted; the result is only logged and does not
                // stop platform setup.
                MobSDK.submitPolicyGrantResult(true, object : OperationCallback<Void>() {
                    override fun onComplete(result: Void?) {
                        LogUtils.i("share sdk submit policy grant succeed")
                    }

                    override fun onFailure(throwable: Throwable?) {
                        LogUtils.w("share sdk submit policy grant failed", throwable)
                    }
                })
                platformInit(jsonObject)
            }
        } catch (e: Exception) {
            LogUtils.w("shareHandler appOnCreate failed", e)
        }
    }

    /**
     * Maps each top-level config key to a PlatformDevInfo entry and records its platform code.
     * Every entry except the three mihoyo ones also has its dev info loaded into ShareSDK. Keys
     * with no entry, such as the MobSDK key and secret, fall to else and are skipped. A platform
     * key whose value is not an object makes getJSONObject throw, which ends the loop with earlier
     * platforms already added.
     */
    @Throws(JSONException::class)
    private fun platformInit(jsonObject: JSONObject) {
        // Cleared so that a repeated call does not leave stale or duplicate codes.
        supportPlatform.clear()
        for (key in jsonObject.keys()) {
            val platformDevInfo =  when (key) {
                ShareConst.ShareModuleKey.CONFIG_KAKAOSTORY -> PlatformDevInfo.KakaoStory
                ShareConst.ShareModuleKey.CONFIG_QQ -> PlatformDevInfo.QQ
                ShareConst.ShareModuleKey.CONFIG_QZONE -> PlatformDevInfo.QZone
                ShareConst.ShareModuleKey.CONFIG_WECHAT -> PlatformDevInfo.Wechat
                ShareConst.ShareModuleKey.CONFIG_WECHATMOMENTS -> PlatformDevInfo.WechatMoments
                ShareConst.ShareModuleKey.CONFIG_SINAWEIBO -> PlatformDevInfo.SinaWeibo
                ShareConst.ShareModuleKey.CONFIG_FACEBOOK -> PlatformDevInfo.Facebook
                ShareConst.ShareModuleKey.CONFIG_INSTAGRAM -> PlatformDevInfo.Instagram
                ShareConst.ShareModuleKey.CONFIG_TWITTER -> PlatformDevInfo.Twitter
                ShareConst.ShareModuleKey.CONFIG_WHATSAPP -> PlatformDevInfo.WhatsApp
                ShareConst.ShareModuleKey.CONFIG_FACEBOOKMESSENGER -> PlatformDevInfo.FacebookMessenger
                ShareConst.ShareModuleKey.CONFIG_MIHOYO_MIX -> PlatformDevInfo.MiHoYoMIX
                ShareConst.ShareModuleKey.CONFIG_MIHOYO_PIC -> PlatformDevInfo.MIHOYOPIC
                ShareConst.ShareModuleKey.CONFIG_MIHOYO_COMMENT -> PlatformDevInfo.MIHOYOCOMMENT
                else -> null
            }
            if (platformDevInfo != null) {
                // 平台编号从1开始
                val ordinal = if (PlatformDevInfo.SinaWeibo.ordinal == 0) {
                    platformDevInfo.ordinal + 1
                } else {
                    platformDevInfo.ordinal
                }
                // Example: with SinaWeibo at position 0, the entry at position 6 is stored as 7,
                // which preCheck then matches against SharePlatform.WECHATMOMENTS.
                supportPlatform.add(ordinal)
                // Mihoyo entries are only marked as supported; they share through their own SDK,
                // so no dev info is parsed or passed to ShareSDK for them.
                if (platformDevInfo != PlatformDevInfo.MiHoYoMIX &&
                    platformDevInfo != PlatformDevInfo.MIHOYOPIC &&
                    platformDevInfo != PlatformDevInfo.MIHOYOCOMMENT) {
                    // parseJson must run before getDevInfoMap so that the map handed to ShareSDK
                    // holds this platform's configured values.
                    platformDevInfo.parseJson(jsonObject.getJSONObject(key))
                    ShareSDK.setPlatformDevInfo(platformDevInfo.platformName, platformDevInfo.getDevInfoMap())
                }
            }
        }
    }


    /**
     * Entry point: stores the caller's context and raw params, then runs preCheck. Results are
     * delivered through callback, either at once for early failures or later from the SDK
     * listeners.
     */
    fun share(moduleName: String, funcName: String, params: String?) {
        ComboLog.i("share")
        this.moduleName = moduleName
        this.funcName = funcName
        shareParams = params
        preCheck(params, moduleName, funcName)
    }

    /**
     * Checks the stored request, then either shares at once or first asks for
     * WRITE_EXTERNAL_STORAGE. Any exception thrown inside the try is reported as a JSON-format
     * failure. That covers a missing platform or type field and errors raised synchronously by
     * shareDirect.
     */
    fun preCheck(params: String?, moduleName: String, funcName: String) {
        // A null request fails immediately with "empty params", and nothing is parsed.
        if (shareParams == null) {
            callback(moduleName, funcName, ShareResult.SHARE_SHARE_FAILED, "share failed | empty params", null)
            return
        }
        try {
            val jsonObject = JSONObject(shareParams)
            val platformNum = jsonObject.getInt(ShareConst.ShareInfo.PLATFORM)
            //检查平台是否支持
            if (!supportPlatform.contains(platformNum)) {
                callback(moduleName, funcName, ShareResult.SHARE_SHARE_FAILED, "share failed | unsupported platformNum $platformNum", null)
                return
            }
            // The permission branch runs when type is IMAGE or when an images array is present,
            // even if type names another kind. getInt on type runs first, so a missing type throws
            // before images is checked.
            if (jsonObject.getInt(ShareConst.ShareInfo.TYPE) == ShareConst.ShareType.IMAGE || jsonObject.optJSONArray(ShareConst.ShareInfo.IMAGES) != null) {
                // Only these six platforms are gated on storage access for images; Instagram,
                // QZone, Weibo and the rest go straight to shareDirect.
                if ((platformNum == ShareConst.SharePlatform.FACEBOOK || platformNum == ShareConst.SharePlatform.KAKAOSTORY ||
                        platformNum == ShareConst.SharePlatform.QQ || platformNum == ShareConst.SharePlatform.WECHAT ||
                        platformNum == ShareConst.SharePlatform.WECHATMOMENTS || platformNum == ShareConst.SharePlatform.TWITTER) &&
                        !PermissionUtils.checkPermission(SDKConfig.instance.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    // Prompt texts come from the S keys. On grant, onSuccess resumes with the
                    // jsonObject already parsed here, so the request does not need to be parsed
                    // again.
                    val gotoSettingUIParam = ComboPermissionUtils.GotoSettingUIParam("", BaseInfo.instance.getString(S.TIPS_SHARE_GOTO_SETTING))
                    val tipsUIParam = ComboPermissionUtils.TipsUIParam(BaseInfo.instance.getString(S.TIPS_SHARE_PERMISSION))
                    val requestPermissionParam = ComboPermissionUtils.RequestPermissionParam(
                            ShareConst.PermissonRequestCode.SHARE_ALL_PERMISSON_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            object : ComboPermissionUtils.RequestPermissionResultCallback {
                                override fun onSuccess() {
                                    shareDirect(jsonObject, moduleName, funcName)
                                }

                                override fun onFailure() {
                                    callback(moduleName, funcName, ShareResult.SHARE_SHARE_FAILED, "share Failed |  user do not grant for necessary permission", null)
                                }

                            }
                            , tipsUIParam
                            , gotoSettingUIParam
                    )
                    // Returns right away; the share continues or fails later in the callback
                    // object above.
                    ComboPermissionUtils.requestPermission(SDKConfig.instance.activity, requestPermissionParam)
                } else {
                    shareDirect(jsonObject, moduleName, funcName)
                }
            } else {
                shareDirect(jsonObject, moduleName, funcName)
            }
        } catch (e: Exception) {
            ComboLog.d("params is not the type of json")
            callback(moduleName, funcName, ShareResult.SHARE_SHARE_FAILED, "share Failed | params is not the type of json", null)
        }
    }

    /**
     * Turns the platform code into a PlatformDevInfo entry and chooses the SDK. A code with no
     * entry yields null, goes to share4ShareSDK and is reported there as unsupported.
     */
    fun shareDirect(jsonObject: JSONObject, moduleName: String, funcName: String) {
        val platformNum = jsonObject.getInt(ShareConst.ShareInfo.PLATFORM)
        val platformDevInfo =  when(platformNum) {
            ShareConst.SharePlatform.INSTAGRAM -> PlatformDevInfo.Instagram
            ShareConst.SharePlatform.KAKAOSTORY -> PlatformDevInfo.KakaoStory
            ShareConst.SharePlatform.QQ -> PlatformDevInfo.QQ
            ShareConst.SharePlatform.QZONE -> PlatformDevInfo.QZone
            ShareConst.SharePlatform.TWITTER -> PlatformDevInfo.Twitter
            ShareConst.SharePlatform.WECHAT -> PlatformDevInfo.Wechat
            ShareConst.SharePlatform.WECHATMOMENTS -> PlatformDevInfo.WechatMoments
            ShareConst.SharePlatform.FACEBOOK -> PlatformDevInfo.Facebook
            ShareConst.SharePlatform.SINAWEIBO -> PlatformDevInfo.SinaWeibo
            ShareConst.SharePlatform.WHATSAPP -> PlatformDevInfo.WhatsApp
            ShareConst.SharePlatform.FACEBOOKMESSENGER -> PlatformDevInfo.FacebookMessenger
            ShareConst.SharePlatform.MIHOYO_MIX -> PlatformDevInfo.MiHoYoMIX
            ShareConst.SharePlatform.MIHOYO_PIC -> PlatformDevInfo.MIHOYOPIC
            ShareConst.SharePlatform.MIHOYO_COMMENT -> PlatformDevInfo.MIHOYOCOMMENT
            else -> null
        }
        if (platformDevInfo == PlatformDevInfo.MiHoYoMIX || platformDevInfo == PlatformDevInfo.MIHOYOPIC ||
            platformDevInfo == PlatformDevInfo.MIHOYOCOMMENT) {
            share4MiHoYo(moduleName, funcName, platformDevInfo, jsonObject)
        } else {
            share4ShareSDK(moduleName, funcName, platformDevInfo, platformNum, jsonObject)
        }
    }

    // 调用米游社分享SDK进行分享
    private fun share4MiHoYo(moduleName: String, funcName: String, platformDevInfo: PlatformDevInfo?, jsonObject: JSONObject) {
        // A null entry sends no callback at all; shareDirect only passes the three mihoyo entries
        // here.
        platformDevInfo?.also {
            it.setPlatformShareParams(jsonObject, object : MysShareStatusListener{
                // Success with ret 0 is reported as soon as the share starts, before the user
                // finishes.
                override fun onShareStart() {
                    LogUtils.d("share onShareStart")
                    //调用分享的回调
                    callback(moduleName, funcName, 0, "share succeed", null)
                }

                // Cancel, success and error after start are only logged; the caller has already
                // received ret 0 and hears nothing more.
                override fun onShareCancel() {
                    LogUtils.d("share onShareCancel")
                }

                override fun onShareSuccess() {
                    LogUtils.d("share onShareSuccess")
                }

                override fun onShareError(errorCode: Int) {
                    LogUtils.d("share onError errorCode $errorCode")
                }

            })
        }
    }


    // 调用ShareSDK进行分享
    @Throws(JSONException::class)
    private fun share4ShareSDK(moduleName: String, funcName: String, platformDevInfo: PlatformDevInfo?, platformNum: Int, jsonObject: JSONObject) {
        // A null entry gives a null name, which the isEmpty check below reports as an unsupported
        // platform.
        val platformName = platformDevInfo?.platformName
        if (TextUtils.isEmpty(platformName)) {
            callback(moduleName, funcName, ShareResult.SHARE_SHARE_FAILED, "share failed | unsupported platformNum $platformNum", null)
            return
        }
        val platform = ShareSDK.getPlatform(platformName)
        //检测应用是否安装
        if ((platformNum == ShareConst.SharePlatform.FACEBOOK || platformNum == ShareConst.SharePlatform.INSTAGRAM ||
                        platformNum == ShareConst.SharePlatform.KAKAOSTORY || platformNum == ShareConst.SharePlatform.QQ ||
                        platformNum == ShareConst.SharePlatform.WECHAT || platformNum == ShareConst.SharePlatform.WECHATMOMENTS ||
                        platformNum == ShareConst.SharePlatform.FACEBOOKMESSENGER || platformNum == ShareConst.SharePlatform.TWITTER || platformNum == ShareConst.SharePlatform.WHATSAPP) && !platform.isClientValid
        ) {
            // Reached when one of the nine app-backed platforms reports its client as invalid.
            // Weibo skips this check, and QZone is checked next.
            callback(moduleName, funcName, ShareResult.SHARE_SHARE_NOT_INSTALLED, "share failed| not install $platformName", null)
            return
        }
        // QZone counts as available if ShareUtils.isValidClient accepts this list of Tencent
        // package names.
        if (platformNum == ShareConst.SharePlatform.QZONE && !ShareUtils.isValidClient(arrayOf("com.tencent.mobileqq", "com.tencent.mobileqqi", "com.tencent.qqlite", "com.tencent.minihd.qq", "com.tencent.tim", "com.qzone"))) {
            callback(moduleName, funcName, ShareResult.SHARE_SHARE_NOT_INSTALLED, "share failed| not install $platformName", null)
            return
        }
        // data echoes platform and type in every SDK outcome, so the caller can tell which share
        // finished.
        val data = hashMapOf(ShareConst.ShareInfo.PLATFORM to platformNum, ShareConst.ShareInfo.TYPE to jsonObject.getInt(ShareConst.ShareInfo.TYPE))
        // The listener is attached before share is called so that every outcome reaches it; each
        // request assigns a new listener.
        platform.platformActionListener = object : PlatformActionListener {
            override fun onComplete(sharePlatform: Platform?, action: Int, result: HashMap<String, Any>?) {
                callback(moduleName, funcName, 0, "share succeed", data)
            }

            override fun onError(sharePlatform: Platform?, action: Int, throwable: Throwable) {
                LogUtils.wtf("share onError", throwable);
                callback(moduleName, funcName, ShareResult.SHARE_SHARE_FAILED, "share failed", data)
            }

            override fun onCancel(sharePlatform: Platform?, action: Int) {
                callback(moduleName, funcName, ShareResult.SHARE_SHARE_CANCEL, "share canceled", data)
            }
        }
        // setPlatformShareParams fills these from the request JSON before platform.share sends
        // them.
        val params = Platform.ShareParams()
        platformDevInfo?.also {
            it.setPlatformShareParams(params, jsonObject)
        }
        platform.share(params)
    }


    /**
     * Builds a map with ret, msg and an optional data entry, and sends it as JSON to
     * FrameworkHandler.callback under funcName. ret 0 means success, and failures carry a
     * ShareResult code. Example: platform code 99 gives ret SHARE_SHARE_FAILED with msg "share
     * failed | unsupported platformNum 99".
     */
    fun callback(funcName: String, code: Int, msg: String, data: Map<String, Any>?) {
        val map: MutableMap<String, Any> = HashMap()
        map["ret"] = code
        map["msg"] = msg
        if (data != null) {
            map["data"] = data
        }
        FrameworkHandler.instance.callback(funcName, GsonUtils.toString(map))
    }


    /**
     * An empty moduleName routes to the plain callback. Otherwise funcName is added to the
     * payload, which is sent to moduleCallback for that module.
     */
    fun callback(moduleName: String, funcName: String, code: Int, msg: String, data: Map<String, Any>?) {
        if (TextUtils.isEmpty(moduleName)) {
            callback(funcName, code, msg, data)
        } else {
            val map = HashMap<String, Any?>()
            // For the web module, webViewName and callbackName are copied so the reply can target
            // the calling page. They come from shareParams, the latest stored request, not from an
            // argument.
            if (TextUtils.equals(moduleName, "web")) {
                val infos = GsonUtils.toMaps<Any?>(shareParams)
                if (infos != null) {
                    if (infos.containsKey("webViewName")) {
                        map["webViewName"] = infos["webViewName"]
                    }
                    if (infos.containsKey("callbackName")) {
                        map["callbackName"] = infos["callbackName"]
                    }
                }
            }
            map["funcName"] = funcName
            map["ret"] = code
            map["msg"] = msg
            if (data != null) {
                map["data"] = data
            }
            FrameworkHandler.instance.moduleCallback(moduleName, GsonUtils.toString(map))
        }
    }


    /**
     * 检测app应用是否存活
     */
    private fun isAppLive(context: Context, pkg: String): Boolean {
        // Returns true only for an installed app that is neither a system app nor an updated
        // system app and is not stopped. An unknown package or missing applicationInfo gives
        // false. Example: a user app that was force-stopped has FLAG_STOPPED set and yields false.
        try {
            val apkInfo = context.packageManager.getPackageInfo(pkg, 0)
            val flags = apkInfo.applicationInfo?.flags ?: return false
            return (flags and ApplicationInfo.FLAG_SYSTEM) == 0 &&
                    (flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 &&
                    (flags and ApplicationInfo.FLAG_STOPPED) == 0
        } catch (e: PackageManager.NameNotFoundException) {
            ComboLog.d("isAppLive", e)
        }
        return false
    }

    /**
     * Holds the single ShareHandler, created through the holder object on first access. It is a
     * var, so assigning it changes the handler every caller sees.
     */
    companion object {
        var instance: ShareHandler = HandlerHolder.holder
    }

    private object HandlerHolder {
        val holder = ShareHandler()
    }
}
