/*
 * Keeps process-wide SDK state in one shared instance: device id, versions, channel and client
 * type, the active text pack, the ready font list and the client config. init must run first,
 * because the language and font methods read the lateinit activity. A language request applies the
 * stored or bundled pack at once and fetches a version entity. If the remote version differs from
 * the saved one, it downloads, saves and applies the new pack, so the update callback can fire
 * twice. Font download records are kept as a JSON array in preferences, pruned against files on
 * disk before each download and upserted by name after it.
 */
package com.torvinor.support.base

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.torvinor.support.constants.Keys
import com.google.gson.JsonObject
import com.landaRen.support.http.Callback
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.Tools as SupportTools
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BaseInfo {
    /**
     * Maps text keys to translated text; every checkLanguage call replaces the whole map, and
     * getString reads it.
     */
    var s: MutableMap<String, String> = mutableMapOf()
    var lang: String = "zh-cn"

    var gameSetLanguage: String? = "zh-cn" // 游戏传递语言

    var gameVersion: String? = "" // 游戏版本号
    /**
     * 屏幕方向
     */
    var orientation = 0
    var comboVersion = DEFAULT_VERSION // combo sdk 真实版本号
    var channelVersion = DEFAULT_VERSION // combo sdk channel版本号
    var channelId = 1
    var subChannelId = 0
    var clientType = 2
    /**
     * The backing value is never read: the getter gives "cloud_android" when clientType is 8 and
     * "android" for any other value.
     */
    var clientStringType: String = "android"
        get() = if (clientType == 8) {
            "cloud_android"
        } else {
            "android"
        }
    var deviceId: String = ""
    var domain = ""
    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException, which the
     * language methods would hit.
     */
    lateinit var activity: Activity
    var env = 0
    /**
     * Names of font files known to exist on disk, filled from stored records by getLocalReadyFont
     * and from finished downloads by FontDownloadCallback.
     */
    val readyFont: MutableList<String> = SupportTools.readyFonts
    /**
     * Replaced by pullClientConfig only when the cache or a response yields a VALS entry.
     */
    var config: Map<String, Any> = mutableMapOf()
    fun init(activity: Activity) {
        this.activity = activity
        //初始化设备Id
        this.deviceId = DeviceUtils.getDeviceID(activity.applicationContext)
        this.gameResource = Tools.getConfigMapJson(activity, "config_combo.json")
    }

    var gameResource: Map<String, String> = mutableMapOf()
    /**
     * Appends the language tag and ".ttf", so lang "zh-cn" gives the font parent path followed by
     * "zh-cn.ttf".
     */
    fun getFontsPath(context: Context) = getFontParentPath(context) + lang + ".ttf"

    /**
     * 获取文案，没有对应文案则返回 key 本身
     */
    fun getString(str: String?): String? {
        return if (s.containsKey(str)) {
            s[str]
        } else {
            str
        }
    }

    /**
     * 从缓存中获取语言, 如果为空取默认
     */
    fun setLanguageByCache(lang: String?, defaultLang: String? = "") {
        if (TextUtils.isEmpty(lang) && TextUtils.isEmpty(defaultLang)) {
            LogUtils.e("set language by cache but the param is null!")
            return
        }
        // Prefers lang and falls back to defaultLang; the early return above means at least one is
        // non-empty, so lang "" and defaultLang "en" give "en".
        val languageType = (if (TextUtils.isEmpty(lang)) defaultLang else lang)!!
        val path = Tools.getSPath(activity.applicationContext, languageType)
        // The three-argument checkLanguage falls back to bundled files when the stored pack is
        // missing or empty.
        checkLanguage(SupportTools.parseS(activity.applicationContext, path, ""), languageType, defaultLang)
    }

    /**
     * 下载语言包
     */
    fun setLanguage(
        lang: String,
        appid: Int?,
        update: (String, Map<String, String>?) -> Unit
    ) {
        if (TextUtils.isEmpty(lang)) {
            LogUtils.e("set language but the param is null!")
            return
        }

        val path = Tools.getSPath(activity.applicationContext, lang)
        val languagePathUrl = H.getLangBase() + H.getLanguageVersionPath()

        val callback = object : SimpleCallback<VersionEntity>() {
            override fun onUiSuccess(entity: VersionEntity?) {
                if (entity == null) return
                // Equal versions mean the stored pack is current, so no download happens.
                if (entity.version == Tools.getSVersion(activity.applicationContext, lang)) return
                languageUpdate(lang, entity.version, path, update)
            }

            override fun onUiFailure(code: Int, msg: String?) {
                LogUtils.e("setLanguage failed")
            }
        }
        OkhttpHelper.get(languagePathUrl, null, callback, true)
        // Runs at once with the stored pack or a bundled fallback, before the version request
        // answers; a newer pack later calls update again from languageUpdate.
        update(lang, checkLanguage(SupportTools.parseS(activity.applicationContext, path, ""), lang))
        // The font download starts whatever the language result is.
        downloadFont(activity.applicationContext, appid)
    }

    /**
     * 拉取语言包，保存版本号和数据后更新语言
     */
    private fun languageUpdate(
        lang: String,
        version: Int,
        dataPath: String,
        update: (String, Map<String, String>?) -> Unit
    ) {
        val path =
            H.getLangBase() + String.format(H.getLangPath(), lang)
        val languageCallback = object : SimpleCallback<JsonObject>() {
            override fun onUiSuccess(entity: JsonObject?) {
                if (entity == null) return
                val langInfo = entity.toString()
                if (TextUtils.isEmpty(langInfo)) return
                // The version is saved after the data file is written, so a pack that was not
                // saved is fetched again on the next launch.
                val map = Tools.unicodeToCn(langInfo).apply {
                    // apply returns the converted text itself, so map is the string that was saved
                    // and is later parsed by GsonUtils.toMaps.
                    Tools.saveSData(this, dataPath)
                }
                Tools.saveVersion(activity.applicationContext, lang, version)
                // The parsed pack goes through checkLanguage, so an empty result still falls back
                // to a bundled file before update sees it.
                update(lang, checkLanguage(GsonUtils.toMaps(map), lang))
            }

            override fun onUiFailure(code: Int, msg: String?) {
                LogUtils.e("languageUpdate failed")
            }
        }
        OkhttpHelper.get(path, null, languageCallback, true)
    }

    /**
     * 下载字体文件
     */
    private fun downloadFont(context: Context, appid: Int?) {
        // Refreshes readyFont and prunes stale records before new downloads add entries.
        getLocalReadyFont(context)
        val url = H.cdnBase + "combo/granter/api/getFont"
        // With a null appid, toString yields the text "null".
        val params = hashMapOf("app_id" to appid.toString())
        return OkhttpHelper.get(url, params, H.getHeader(), FontDownloadCallback(this, context))
    }

    //region字体文件

    /**
     * 检查本地 已下载的 字体文件
     */
    private fun getLocalReadyFont(context: Context) {
        val fontRemoteConfig =
            PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        try {
            val delList = mutableListOf<Int>()
            // Text that is not a JSON array throws JSONException, caught below, so nothing is
            // saved and the stored records stay as they were.
            val jsonArray = JSONArray(fontRemoteConfig)
            for (index in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(index)
                val fontName = jsonObject.optString(NAME)
                val fontPath = getFontParentPath(context) + fontName
                // A record whose file exists goes into readyFont; a missing file marks its index
                // for removal.
                if (File(fontPath).exists()) {
                    readyFont.add(fontName)
                    continue
                }
                //检查失败 字体已被删除
                delList.add(index)
            }
            //删除下载失败的item，从后往前删除避免下标错位
            delList.asReversed().forEach {
                jsonArray.remove(it)
            }
            // Saves the array even when nothing was removed.
            PreferenceTools.saveString(
                context,
                FONT_DOWNLOAD_SP_NAME,
                FONT_DOWNLOAD_KEY,
                jsonArray.toString()
            )
        } catch (e: JSONException) {
            LogUtils.d("local json error:$e")
        }
    }

    /**
     * 更新font字段中对应字体文件列表
     */
    internal fun updateFontDownload(context: Context, key: String, value: String?) {
        val fontRemoteConfig =
            PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        // With no stored records, a new one-element array holding this name and md5 is saved.
        if (TextUtils.isEmpty(fontRemoteConfig)) {
            val jsonArray = JSONArray()
            val jsonObject = JSONObject()
            jsonObject.putOpt(NAME, key)
            jsonObject.putOpt(MD5, value)
            jsonArray.put(jsonObject)
            PreferenceTools.saveString(
                context,
                FONT_DOWNLOAD_SP_NAME,
                FONT_DOWNLOAD_KEY, jsonArray.toString()
            )
            return
        }
        try {
            val jsonArray = JSONArray(fontRemoteConfig)
            var hasUpdate = false
            for (index in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.optJSONObject(index)
                val fontName = jsonObject.optString(NAME)
                // 存在字段则更新
                if (!TextUtils.isEmpty(fontName) && fontName == key) {
                    jsonObject.put(MD5, value)
                    hasUpdate = true
                }
                // Writes the same object back at its own index, so order is kept.
                jsonArray.put(index, jsonObject)
            }
            // 不存在则添加
            if (!hasUpdate) {
                val jsonObject = JSONObject()
                jsonObject.putOpt(NAME, key)
                jsonObject.putOpt(MD5, value)
                jsonArray.put(jsonObject)
            }

            PreferenceTools.saveString(
                context,
                FONT_DOWNLOAD_SP_NAME,
                FONT_DOWNLOAD_KEY, jsonArray.toString()
            )
        } catch (e: JSONException) {
            LogUtils.d("update font download :$e")
        }
    }
    //endregion
    /**
     * 检查语言，没有则获取默认
     */
    private fun checkLanguage(s: MutableMap<String, String>?, lang: String): MutableMap<String, String>? {
        // Fallback order is the given map if non-empty, then bundled sdk/s/<lang>.json, then
        // bundled sdk/s/zh-cn.json, then an empty map; the result is always stored in s and
        // returned.
        if (s == null || s.isEmpty()) {
            val defaultLangTemp = SupportTools.parseS(
                activity.applicationContext,
                "",
                "sdk/s/$lang.json"
            )
            if (defaultLangTemp == null || defaultLangTemp.isEmpty()) {
                this.s = SupportTools.parseS(
                    activity.applicationContext,
                    "",
                    "sdk/s/zh-cn.json"
                ) ?: mutableMapOf()
                return this.s
            }
            // toMutableMap stores a new mutable copy of the bundled pack.
            this.s = defaultLangTemp.toMutableMap()
            return this.s
        }
        this.s = s
        return s
    }

    private fun checkLanguage(
        s: MutableMap<String, String>?,
        lang: String,
        defaultLang: String?
    ): MutableMap<String, String>? {

        // Same order as the two-argument form, except the last bundled file is
        // sdk/s/<defaultLang>.json instead of zh-cn.
        if (s == null || s.isEmpty()) {
            val defaultLangTemp = SupportTools.parseS(
                activity.applicationContext,
                "",
                "sdk/s/$lang.json"
            )
            if (defaultLangTemp == null || defaultLangTemp.isEmpty()) {
                this.s = SupportTools.parseS(
                    activity.applicationContext,
                    "",
                    "sdk/s/$defaultLang.json"
                ) ?: mutableMapOf()
                return this.s
            }
            this.s = defaultLangTemp.toMutableMap()
            return this.s
        }
        this.s = s
        return s
    }

    /**
     * Called without an argument, it keeps the current comboVersion when the meta-data key is
     * absent or the package lookup fails.
     */
    fun initSdkVersion(context: Context, defaultVersion: String = comboVersion) {
        comboVersion = try {
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData.getString(
                "COMBO_SDK_VERSION", defaultVersion
            )
        } catch (e: PackageManager.NameNotFoundException) {
            defaultVersion
        }
    }

    /**
     * Holder's single BaseInfo is built on first access to Holder, which the companion's instance
     * triggers.
     */
    object Holder {
        val holder = BaseInfo()
    }

    companion object {
        const val DEFAULT_VERSION = "0.0.0"
        @JvmField
        val instance: BaseInfo = Holder.holder
        fun getInstance(): BaseInfo = instance
        const val FONT_DOWNLOAD_SP_NAME = "font_download_sp_name"
        const val FONT_DOWNLOAD_KEY = "font_download_key"
        const val MD5 = "md5"
        const val NAME = "name"
    }

    fun pullClientConfig(activity: Activity, gameBiz: String?) {
        // 获取缓存配置，没有则使用内置配置兜底
        val cacheStr = PreferenceTools.getString(
            activity,
            Keys.COMBO_CLIENT_CONFIG
        )
        // The cached JSON's VALS entry becomes config; without a cache or that entry, config keeps
        // its current value.
        val cacheConfig = GsonUtils.toMaps<Any>(cacheStr)?.get(Keys.VALS) as Map<String, Any>?
        this.config = cacheConfig ?: config
        // The query carries gameBiz and clientType; a null gameBiz is sent as the text "null".
        OkhttpHelper.get(
            H.cdnConfigCenterBase + "combo/box/api/config/sdk/combo" +
                    "?biz_key=$gameBiz&client_type=${clientType}",
            null, H.getHeader(), object : Callback<Any> {
                override fun onSuccess(result: Any?) {
                    result?.let {
                        val newConfig = it.toString()
                        // A response without VALS leaves config unchanged, yet the raw text is
                        // still cached below.
                        val config = GsonUtils.toMaps<Any>(newConfig)?.get(Keys.VALS) as Map<String, Any>?
                        this@BaseInfo.config = config ?: this@BaseInfo.config
                        PreferenceTools.saveString(activity, Keys.COMBO_CLIENT_CONFIG, newConfig)
                    }
                }

                // Failures are ignored, so the cached or previous config stays in use.
                override fun onFailure(code: Int, msg: String) {
                }

                override fun onStart() {
                }

                override fun onComplete() {
                }

            })
    }


}
