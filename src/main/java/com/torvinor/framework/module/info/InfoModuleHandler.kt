/*
 * Keeps the game-info state. attachBaseContext parses the startup JSON into BaseInfo fields and
 * into a map of InfoData keyed by environment number, then takes the entry for the configured env
 * as the current data. invoke handles setter calls by name: environment, game parameters, device
 * id, domain prefix, language and game version. invokeReturn answers channel, sub-channel and
 * device-id queries as strings. Getters read currentData first and fall back to the env 0 entry,
 * so attachBaseContext must run before them and before info_set_env; otherwise the map is empty.
 */
package com.torvinor.framework.module.info

import android.content.Context
import android.text.TextUtils

import com.torvinor.framework.base.ComboResult
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.KibanaDataReport
import com.landaRen.support.utils.DeviceUtils

import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

/**
 * @Description: 游戏信息相关的模块
 */
class InfoModuleHandler private constructor() {
    /**
     * Becomes true once info_set_env is handled; from then on, info_set_domain_prefix calls are
     * ignored.
     */
    private var isSetEnv = false
    /**
     * Maps an env number to its InfoData. A later key with the same env replaces an earlier one,
     * and key 0 is the fallback for every getter.
     */
    private val cacheDatas = HashMap<Int, InfoData>()
    /**
     * The entry for the active env; it is null when the map has no entry for that env.
     */
    private var currentData: InfoData? = null

    /**
     * Set from the game field of info_set_game_parameters. It stays empty until then and becomes
     * null when that field is missing.
     */
    var game: String? = ""

    /**
     * 获取渠道号
     *
     */
    val channelId: Int
        get() = BaseInfo.instance.channelId

    /**
     * 获取环境号
     *
     */

    val env: Int
        get() = BaseInfo.instance.env

    /**
     * 当前设置的 lang 语言
     */
    val language: String
        get() = BaseInfo.instance.lang

    val deviceId: String?
        get() = BaseInfo.instance.deviceId

    /**
     *  获取screen Orientation
     */
    val orientation: Int
        get() = BaseInfo.instance.orientation

    /**
     * 获取渠道版本号
     */
    val channelVersion: String
        get() = BaseInfo.instance.channelVersion

    /**
     * 获取游戏名称
     */
    val gameName: String?
        get() = if (currentData != null && currentData!!.gameType != null) {
            currentData!!.gameType
        } else cacheDatas[0]?.gameType

    /**
     * 获取游戏业务码
     *
     */
    val gameBiz: String?
        get() {
            // Falls back to the env 0 entry when there is no current entry or its gameBiz is null.
            // The result is null when neither gives a value.
            if (currentData != null && currentData!!.gameBiz != null) {
                return currentData!!.gameBiz
            }
            val infoData = cacheDatas[0]
            if (infoData != null) {
                return infoData.gameBiz
            }
            return null
        }

    /**
     * SDKConfig.init must have run first, because reading its lateinit activity throws otherwise.
     */
    fun init() {
        BaseInfo.instance.init(SDKConfig.instance.activity)
    }

    /**
     * 获取游戏appId
     *
     */
    val appId: Int?
        get() {
            // Here a present currentData is always used, since appId is a non-null Int.
            val data: InfoData = currentData ?: return cacheDatas[0]?.appId
            return data.appId
        }

    /**
     * 获取游戏appKey
     *
     */
    val appKey: String?
        get() = if (currentData != null && currentData!!.appKey != null) {
            currentData!!.appKey
        } else cacheDatas[0]?.appKey

    /**
     *  初始化Application
     *
     * @param context 是application  onAttachBaseContext 方法传入的参数
     * @param params  appid等配置信息的 json 字符串
     */
    fun attachBaseContext(context: Context, params: String?) {
        // Reads channel_id, orientation, sub_channel_id, domain_prefix, client_type, env and a
        // keys array. A missing number reads as 0, except client_type, which defaults to 2.
        val json = JSONObject(params)
        BaseInfo.instance.initSdkVersion(context)

        BaseInfo.instance.channelId = json.optInt("channel_id")
        BaseInfo.instance.orientation = json.optInt("orientation")
        BaseInfo.instance.subChannelId = json.optInt("sub_channel_id")

        BaseInfo.instance.domain = json.optString("domain_prefix")

        BaseInfo.instance.clientType = json.optInt("client_type", 2)

        val jsonArray = json.optJSONArray("keys")
        val length = jsonArray.length()

        for (i in 0 until length) {
            val jsonEntity = jsonArray.optJSONObject(i)
            val infoData = InfoData()
            infoData.appId = jsonEntity.optInt("app_id")
            infoData.appKey = jsonEntity.optString("app_key")
            // When channel_version is missing, the SDK version from FrameworkTools is used.
            infoData.channelVersion = jsonEntity.optString("channel_version", FrameworkTools.getSdkVersion(context))
            var gameType = jsonEntity.optString("game")
            infoData.gameBiz = jsonEntity.optString("business_key")
            // Example: a key whose game field is missing or empty gets gameType "normal".
            if (TextUtils.isEmpty(gameType)) {
                gameType = "normal"
            }
            //默认使用正常的游戏类型
            infoData.gameType = gameType
            // A key without env is stored under 0, which makes it the fallback entry.
            cacheDatas[jsonEntity.optInt("env")] = infoData
        }

        BaseInfo.instance.env = json.optInt("env")
        // The env getter reads the BaseInfo.env set just above. Example: env 2 with keys only for
        // 0 and 1 leaves currentData null, so the getters use entry 0.
        currentData = cacheDatas[env]
    }

    fun invokeReturn(funcName: String, params: String?): String {
        ComboLog.i("invokeReturn funcName $funcName params $params")
        // info_get_sub_channel_id returns the stored sub-channel only when channelId is 1 and
        // H.isOS() is false; otherwise it returns "0". Unknown names get the framework's
        // no-such-method JSON instead of a plain value.
        when (funcName) {
            "info_get_sub_channel_id" ->
                return if (BaseInfo.instance.channelId != 1 || H.isOS()) {
                    "0"
                } else BaseInfo.instance.subChannelId.toString()
            "info_get_channel_id" -> return channelId.toString()
            "info_get_device_id" -> {
                // A null or empty stored id falls back to DeviceUtils with the SDK activity. The
                // id read this way is not stored.
                return if (TextUtils.isEmpty(deviceId)) {
                    DeviceUtils.getDeviceID(SDKConfig.instance.activity)
                } else {
                    deviceId!!
                }
            }
            else -> {
                return FrameworkHandler.instance.getResultJson(ComboResult.NO_SUCH_MOTHED, "no such method :$funcName")
            }
        }
    }

    /**
     * 无返回值的调用
     *
     * @param funcName       调用方法名
     * @param params         调用方数据
     */
    operator fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke funcName $funcName params $params")
        // A funcName not listed here is ignored.
        when (funcName) {
            "info_set_env" -> {
                isSetEnv = true
                // params is parsed with a default of 0.
                BaseInfo.instance.env = FrameworkTools.stringToIntSafely(params, 0)
                // This must come after the env update, because env reads BaseInfo.env. The steps
                // below use the new entry; the channel version becomes "0.0.0" when no entry
                // exists.
                currentData = cacheDatas[env]
                BaseInfo.instance.channelVersion = currentData?.channelVersion ?: "0.0.0"
                // gameBiz here is the getter, so when there is no current entry, env 0's business
                // key is used.
                BaseInfo.instance.pullClientConfig(SDKConfig.instance.activity, gameBiz)
                // Passes the same params to the other modules through FrameworkHandler with the
                // function name set_env.
                FrameworkHandler.instance.moduleCall("info", funcName = "set_env", params = params)

                KibanaDataReport.instance.start()
            }
            "info_set_game_parameters" -> {
                val map = FrameworkTools.jsonToMapSafety(params)
                game = map["game"]?.toString()
                val gameBiz = map["game_biz"]?.toString()
                // A missing or empty game_biz keeps the current value. The new value is written
                // only into currentData, so it has no effect when there is no current entry.
                if (!TextUtils.isEmpty(gameBiz)) {
                    currentData?.gameBiz = gameBiz
                }
                FrameworkHandler.instance.moduleCall("info", "notice", "set_game_config", params)
            }
            "info_set_device_id" -> {
                // When params is null, a freshly read device id is stored.
                BaseInfo.instance.deviceId = params ?: DeviceUtils.getDeviceID(SDKConfig.instance.activity)
            }
            "info_set_domain_prefix" -> {
                // After info_set_env, this call is ignored, so the domain prefix that
                // ChangeUrlInterceptor reads can only change before an environment is chosen.
                if (!isSetEnv) {
                    BaseInfo.instance.domain = params ?: BaseInfo.instance.domain
                }
            }
            "info_set_language" -> {
                // A null params keeps the current language.
                BaseInfo.instance.lang = params ?: BaseInfo.instance.lang
            }
            "info_set_game_version" -> {
                // Unlike the other setters here, a null value is stored as it is.
                BaseInfo.instance.gameVersion = params
            }
        }
    }

    /**
     * 获取默认地区的三字母国家码
     */
    fun getCountryCode(): String {
        val locale = Locale.getDefault()
        // Returns the three-letter ISO 3166 code, e.g. "CHN" for Locale.CHINA. It is empty when
        // the locale has no country, and it throws MissingResourceException when no three-letter
        // code exists.
        return locale.isO3Country
    }

    fun isDev(): Boolean {
        return H.isDev()
    }

    fun isOs(): Boolean {
        return H.isOS()
    }

    object InfoHandlerHolder {
        val holder = InfoModuleHandler()
    }

    companion object {
        @JvmField
        val instance = InfoHandlerHolder.holder
        fun getInstance(): InfoModuleHandler = instance
    }

    /**
     * An unknown env falls back to entry 0, or to null if that entry is missing too. Example: env
     * 5 with keys for 0 and 1 returns entry 0.
     */
    fun getInfoDataByEnv(env: Int): InfoData? {
        return if (cacheDatas.containsKey(env)) {
            cacheDatas[env]
        } else cacheDatas[0]
    }

}
