/*
 * Decides whether to show the user-agreement screen and stores each user's answer in preferences,
 * keyed by language and by user id or device id. setEnv or init first fill the shared identity
 * fields. load then reads the cached ProtocolCacheEntity and, only for non-launch calls in OS
 * environments with protocal on, asks the agreement server. It either starts UserAgreementActivity
 * or reports NOT_SHOW through CallbackManager, then always calls getProtocol, which compares
 * version numbers and rewrites the cache entry. onAccept and onRefuse write needShow back under
 * the same key, so their onLaunch flag must match the isSdkStart of the load that showed the
 * screen.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import com.torvinor.framework.base.ComboConst
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.http.ChangeUrlInterceptor
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import okhttp3.OkHttpClient
import com.torvinor.module.ua.constants.AgreementConst
import com.torvinor.module.ua.constants.H
import com.torvinor.module.ua.entity.GetProtocolEntity
import com.torvinor.module.ua.entity.OperateAgreementEntity
import com.torvinor.module.ua.entity.ProtocolCacheEntity
import com.torvinor.module.ua.entity.ReqGetProtocolEntity
import com.torvinor.module.ua.entity.AgreementInfosEntity
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.Tools
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PreferenceTools

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

/**
 * Used through the single instance held by the companion, so every caller shares these fields
 * between calls.
 */
class UserAgreementHandler {

    /**
     * These identity values go into the version request, and language also goes into the
     * preference key. appid and language must be non-null by the time load runs, because
     * getProtocol asserts both with !!.
     */
    var appid: String? = ""
    var biz: String? = ""
    var channelId: String? = ""
    var channelVersion: String? = ""
    var game: String? = ""
    var type: String? = ""
    var language: String? = ""

    /**
     * Filled from the "uid" and "token" entries of non-empty load params and reset to "" by init
     * and setEnv. When a call is not on launch, userId selects the cache entry.
     */
    var userId: String? = ""
    var token: String? = ""

    /**
     * Set by getConfig. When false, a non-launch load reports NOT_SHOW without asking the server,
     * but getProtocol still runs.
     */
    var protocal = true
    /**
     * Finished by hide when it is set.
     */
    var showActivity: Activity? = null

    //广告协议更新
    var isNewVerUserAgreement = false

    /**
     * The function needs its own JVM name because the property getter already uses
     * isNewVerUserAgreement on the JVM. Java callers therefore call newVerUserAgreement().
     */
    @JvmName("newVerUserAgreement")
    fun isNewVerUserAgreement() = isNewVerUserAgreement

    /**
     * Set from the first entry of the last getAgreementInfos response and reset to 0 by init and
     * setEnv. onAccept sends both values when it reports the ad-agreement choice.
     */
    var adAgreementVersion = 0
    var adUserAgreementId = 0

    /**
     * Key-value pairs read from config_ua.json. An IOException while reading leaves the previous
     * map in place.
     */
    var gameResource: MutableMap<String, String> = mutableMapOf()

    /**
     * params is only the environment handed to H; every other field comes from InfoModuleHandler,
     * and type is set to the game name, the same as game. Any exception is logged, and the fields
     * assigned before it stay changed.
     */
    fun setEnv(params: String?) {
        if (TextUtils.isEmpty(params)) {
            ComboLog.i("user agreement init fail | empty params")
            return
        }
        try {
            H.setEnv(params!!)
            game = InfoModuleHandler.getInstance().gameName
            biz = InfoModuleHandler.getInstance().gameBiz
            type = InfoModuleHandler.getInstance().gameName
            appid = InfoModuleHandler.getInstance().appId.toString()
            channelId = InfoModuleHandler.getInstance().channelId.toString()
            channelVersion = InfoModuleHandler.getInstance().channelVersion
            userId = ""
            token = ""
            adAgreementVersion = 0
            adUserAgreementId = 0
            // language is not touched here, so the cached texts fall back to "en" in OS
            // environments and "zh-cn" otherwise.
            BaseInfo.getInstance().setLanguageByCache(language, if (H.isOS) "en" else "zh-cn")
            onParseGameResource()
        } catch (e: Exception) {
            ComboLog.i("setEnv error", e)
        }
    }

    /**
     * The language of the cache key, the requests, the agreement pages and the font; its texts and
     * fonts are fetched by BaseInfo, which keeps the table the screens read.
     */
    @JvmName("applyLanguage")
    fun setLanguage(params: String?) {
        // A null language keeps the one set before.
        if (params == null) return
        // A new language switches the preference key used by getLocalMessage and saveLocalMessage.
        // Answers recorded under one language are therefore not seen under another.
        language = params
        BaseInfo.instance.setLanguage(params, InfoModuleHandler.instance.appId) { lang, _ ->
            ComboLog.i("user agreement language $lang ready")
        }
    }

    /**
     * Does the same as setEnv, but the values come from the caller instead of InfoModuleHandler.
     */
    fun init(
        env: String,
        game: String?,
        biz: String?,
        appid: String?,
        language: String?,
        channelId: String?,
        type: String?,
        channelVersion: String?
    ) {
        H.setEnv(env)
        this.game = game
        this.biz = biz
        this.type = type
        this.appid = appid
        this.language = language ?: this.language
        this.channelId = channelId
        this.channelVersion = channelVersion
        userId = ""
        token = ""
        adAgreementVersion = 0
        adUserAgreementId = 0
        // When language is not given, the one set before is kept, and the texts are the cached
        // ones of "en" for OS environments and "zh-cn" otherwise.
        BaseInfo.getInstance().setLanguageByCache(language, if (H.isOS) "en" else "zh-cn")
        onParseGameResource()
    }

    /**
     * Null or empty params are reported as NOT_SHOW without reading the cache or calling
     * getProtocol. Other params start a non-launch load keyed by the uid they carry.
     */
    fun load(moduleName: String, funcName: String, params: String?) {
        if (TextUtils.isEmpty(params)) {
            ComboLog.i("user agreement load fail | empty params")
            CallbackManager.getInstance().callFuncResult(
                moduleName,
                funcName,
                ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                "user agreement load fail | empty params"
            )
            return
        }
        load(false, params!!, moduleName, funcName)
    }

    fun load(
        isSdkStart: Boolean,
        params: String,
        fromModuleName: String,
        funcName: String
    ) {
        // The launch paths pass "", which leaves userId and token as they were. That is harmless
        // because the map is only sent on non-launch loads.
        var map: MutableMap<String, String?> = mutableMapOf()
        if (params != "") {
            map = GsonUtils.toMaps(params)
            userId = map["uid"]
            token = map["token"]
        }
        // On launch the entry is keyed by device id; otherwise it is keyed by userId.
        var protocolCacheEntity = getLocalMessage(userId, isSdkStart)
        // 本地没有记录或未同意过时需要展示
        val isFirstShow = (protocolCacheEntity?.needShow ?: AgreementConst.NeedShowStatus.NEED_SHOW) != AgreementConst.NeedShowStatus.NOT_NEED_SHOW

        // True only for non-launch loads in OS environments, the same case that asks the agreement
        // server.
        isNewVerUserAgreement = !isSdkStart && H.isOS
        // Three paths. A non-launch call with protocal off reports NOT_SHOW. A non-launch call in
        // an OS environment asks the server. Every other call decides from the cache alone.
        if (!isSdkStart && (!protocal || H.isOS)) {
            if (!protocal) {
                CallbackManager.getInstance().callFuncResult(
                    fromModuleName,
                    funcName,
                    ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                    "not show user agreement | protocal closed"
                )
            } else {
                val headers = H.header

                // biz_key joins the same map that holds uid, token and any other keys from the
                // params, and all of them go out as query values.
                map["biz_key"] = biz
                // The client is built once, with a timeout of 3 and a ChangeUrlInterceptor added,
                // and is reused by later loads.
                if (okHttpClient == null) {
                    okHttpClient = OkhttpHelper.Builder()
                        .timeout(3)
                        .build()
                    OkhttpHelper.addInterceptor(okHttpClient, ChangeUrlInterceptor())
                }
                OkhttpHelper.get(
                    okHttpClient,
                    H.base + "mdk/agreement/api/getAgreementInfos",
                    map,
                    headers + mapOf("Content-Type" to "application/json"),
                    object : SimpleCallback<AgreementInfosEntity?>() {
                        override fun onUiSuccess(entity: AgreementInfosEntity?) {
                            // Only the first info entry is checked. If its reason is
                            // AGREEMENT_UPDATE or NEW_AGREEMENT, the ad-agreement screen opens
                            // even when the cache says NOT_NEED_SHOW.
                            if (entity != null
                                && !entity.infoEntities.isNullOrEmpty()
                                && entity.infoEntities!![0] != null
                                && (entity.infoEntities!![0]!!.reason == "AGREEMENT_UPDATE"
                                        || entity.infoEntities!![0]!!.reason == "NEW_AGREEMENT")
                            ) {
                                val intent = Intent(SDKConfig.getInstance()
                                    .activity, UserAgreementActivity::class.java)
                                intent.putExtra("reason_show_ad_agreement", entity.infoEntities!![0]!!.reason)
                                intent.putExtra("url_ad_agreement", entity.infoEntities!![0]!!.contentUrl)
                                intent.putExtra("title_ad_agreement", entity.infoEntities!![0]!!.title)
                                // Kept in the shared fields so onAccept can report which agreement
                                // the user answered.
                                adAgreementVersion = entity.infoEntities!![0]!!.agreementVersion
                                adUserAgreementId = entity.infoEntities!![0]!!.agreementId
                                showUserAgreement(intent,protocolCacheEntity,isSdkStart,funcName,fromModuleName)
                                return
                            } else {
                                if (isFirstShow) {
                                    showUserAgreement(null,protocolCacheEntity,isSdkStart,funcName,fromModuleName)

                                } else {
                                    CallbackManager.getInstance().callFuncResult(
                                        fromModuleName,
                                        funcName,
                                        ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                                        "not show user agreement | not updated"
                                    )
                                }
                            }
                        }

                        // A failed request falls back to the cache decision, the same as a
                        // response with no update reason.
                        override fun onUiFailure(code: Int, msg: String?) {
                            if (isFirstShow) {
                                showUserAgreement(null,protocolCacheEntity,isSdkStart,funcName,fromModuleName)
                            } else {
                                CallbackManager.getInstance().callFuncResult(
                                    fromModuleName,
                                    funcName,
                                    ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                                    "not show user agreement | not updated"
                                )
                            }
                        }
                    }, false
                )
            }
        } else if (isFirstShow) {
            showUserAgreement(null,protocolCacheEntity,isSdkStart,funcName,fromModuleName)
        } else {
            CallbackManager.getInstance().callFuncResult(
                fromModuleName,
                funcName,
                ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                "not show user agreement | not updated"
            )
        }
        // This runs on every load, in parallel with the agreement request, asking with the cache
        // entry read before either request started.
        getProtocol(protocolCacheEntity, isFirstShow, isSdkStart)
    }

    /**
     * Adds extras to the server-built intent, or to a new one, so the activity knows its type,
     * whether this is a major update, whether it runs on launch, and whom to answer. SHOW is
     * reported as soon as the activity starts, before the user answers; the answer is reported
     * separately by onAccept or onRefuse.
     */
    private fun showUserAgreement(intent: Intent?, protocolCacheEntity: ProtocolCacheEntity?, isSdkStart: Boolean, funcName: String, fromModuleName: String){
        val showIntent = intent ?: Intent(
            SDKConfig.getInstance().activity,
            UserAgreementActivity::class.java
        )
        if (!TextUtils.isEmpty(type)) {
            showIntent.putExtra("type", type)
        }
        if (protocolCacheEntity != null) {
            // isUpdate is the flag getProtocol set when the server's major version went up.
            showIntent.putExtra("update_major", protocolCacheEntity.isUpdate)
        }
        showIntent.putExtra("is_on_launch", isSdkStart)
        showIntent.putExtra("source_fuc_name", funcName)
        showIntent.putExtra("source_module_name", fromModuleName)
        showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        SDKConfig.getInstance().activity.startActivity(showIntent)
        CallbackManager.getInstance().callFuncResult(
            fromModuleName,
            funcName,
            ComboConst.ModuleCallCode.UserAgreement.SHOW,
            "show user agreement"
            )
    }

    /**
     * Runs as a launch call, so params are ignored, the entry is keyed by device id and the
     * agreement server is never asked.
     */
    fun showUserAgreement(fromModuleName: String, funcName: String, params: String?) {
        load(true, "", fromModuleName, funcName)
    }

    /**
     * params must be JSON with an int "env" and a string "language". A missing key or malformed
     * text throws JSONException, which is reported as NOT_SHOW.
     */
    fun showUserAgreementWithParams(fromModuleName: String, funcName: String, params: String?) {
        try {
            val jsonObject = JSONObject(params)

            val env = jsonObject.getInt("env")
            val language = jsonObject.getString("language")

            val infoDataMap = InfoModuleHandler.getInstance().getInfoDataByEnv(env)

            // A null map means InfoModuleHandler has no data for that env.
            if (infoDataMap == null || TextUtils.isEmpty(language)) {
                CallbackManager.getInstance().callFuncResult(
                    fromModuleName,
                    funcName,
                    ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                    "not show user agreement | parameter is error"
                )
                return
            }

            // gameType is used for both game and type, and channelId comes from the current
            // InfoModuleHandler rather than from the env data.
            init(
                env.toString(),
                infoDataMap.gameType,
                infoDataMap.gameBiz,
                infoDataMap.appId.toString(),
                language,
                InfoModuleHandler.getInstance().channelId.toString(),
                infoDataMap.gameType,
                infoDataMap.channelVersion
            )
            load(true, "", fromModuleName, funcName)
        } catch (e: JSONException) {
            ComboLog.e("not show user agreement | parameter is error", e)
            CallbackManager.getInstance().callFuncResult(
                fromModuleName,
                funcName,
                ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                "not show user agreement | parameter is error"
            )
        }
    }

    /**
     * Does nothing when no activity is set.
     */
    fun hide() {
        if (showActivity != null) {
            showActivity!!.finish()
        }
    }

    fun getVersion(): String {
        return "2.1.0"
    }

    /**
     * Only non-launch loads read this flag.
     */
    fun getConfig(isOpen: Boolean) {
        protocal = isOpen
    }

    /**
     * Built lazily by load and used only for the agreement-info request. getProtocol and onAccept
     * call OkhttpHelper without it.
     */
    var okHttpClient: OkHttpClient? = null
    /**
     * Sends the cached major and minimum, or 0 for both when there is no entry, and rewrites the
     * entry only when the response says modified. isShow is the isFirstShow value from load.
     * Passing isNeedDeal false discards the response.
     */
    private fun getProtocol(protocolCacheEntity: ProtocolCacheEntity?, isShow: Boolean, isSdkStart: Boolean, isNeedDeal: Boolean = true) {
        val reqProtocolEntity = ReqGetProtocolEntity(appid!!,language!!,channelId)
        if(!isSdkStart){
            reqProtocolEntity.major = protocolCacheEntity?.major ?: 0
            reqProtocolEntity.minimum = protocolCacheEntity?.minimum ?: 0
        }else{
            reqProtocolEntity.major = protocolCacheEntity?.major ?: 0L
            reqProtocolEntity.minimum = protocolCacheEntity?.minimum ?: 0L
        }

        OkhttpHelper.get(
            H.base + "combo/granter/api/compareProtocolVersion",
            reqProtocolEntity.toMap(),
            H.header,
            object : SimpleCallback<GetProtocolEntity>() {
                override fun onUiSuccess(response: GetProtocolEntity?) {
                    // A null response leaves the cache unchanged.
                    if (response == null) {
                        return
                    }
                    if(!isNeedDeal){
                        return
                    }
                    // Read again, so an accept or refusal made while the request ran is kept.
                    val cacheEntity = getLocalMessage(userId, isSdkStart) ?: ProtocolCacheEntity()
                    if (response.modified) {
                        // An entry that already needs showing keeps its needShow and isUpdate.
                        // Otherwise, with cached major 3 and server major 4, 4 - 3 = 1 > 0 gives
                        // NEED_SHOW with isUpdate true. A server major of 3 gives NOT_NEED_SHOW.
                        if(!isShow){
                            val update = response.protocol.major - cacheEntity.major > 0
                            cacheEntity.needShow = if (update) AgreementConst.NeedShowStatus.NEED_SHOW else AgreementConst.NeedShowStatus.NOT_NEED_SHOW
                            cacheEntity.isUpdate = update
                        }
                        // The versions are stored even when the show decision is unchanged, so the
                        // next compare sends the latest numbers.
                        cacheEntity.major = response.protocol.major
                        cacheEntity.minimum = response.protocol.minimum
                        saveLocalMessage(userId, isSdkStart, cacheEntity)
                    }
                }

                // A failure leaves the cache as it was, and the next load asks again with the same
                // versions.
                override fun onUiFailure(code: Int, msg: String?) {
                }
            }
        )
    }

    /**
     * Marks the entry NOT_NEED_SHOW and keeps its versions and isUpdate flag. AGREE is reported
     * before any network call. When needRecordADState is set, it also posts ACCEPT or DENY with
     * the ad-agreement id and version from the last load, which are 0 if no load has set them
     * since init.
     */
    fun onAccept(needRecordADState:Boolean,adState:Boolean ,onLaunch: Boolean, fromModuleName: String, funcName: String) {
        var protocolCacheEntity = getLocalMessage(userId, onLaunch)
        if (protocolCacheEntity == null) {
            protocolCacheEntity = ProtocolCacheEntity()
        }
        protocolCacheEntity.needShow = AgreementConst.NeedShowStatus.NOT_NEED_SHOW
        saveLocalMessage(userId, onLaunch, protocolCacheEntity)
        CallbackManager.getInstance().callFuncResult(
            fromModuleName,
            funcName,
            ComboConst.ModuleCallCode.UserAgreement.AGREE,
            "moduleName $fromModuleName, $funcName onAccept"
        )
        //上报广告协议的操作结果
        if(needRecordADState){
            val entity = OperateAgreementEntity()
            entity.agreementId = adUserAgreementId
            entity.agreementVersion = adAgreementVersion
            entity.operation = if(adState) "ACCEPT" else "DENY"
            entity.token = token
            entity.uid = userId
            val headers = H.header
            // Only logs the result. The local answer is already saved and the caller already
            // notified, whatever the server replies.
            OkhttpHelper.post(
                H.base + "mdk/agreement/api/operateAgreement",
                entity.toMap(),
                headers + mapOf("Content-Type" to "application/json"),
                object : SimpleCallback<Any>() {
                    override fun onUiSuccess(response: Any?) {
                        ComboLog.d("operateAgreement onUiSuccess")
                    }

                    override fun onUiFailure(code: Int, msg: String?) {
                        ComboLog.d("operateAgreement onFailure")
                    }
                }, false
            )
        }
    }

    /**
     * Stores NEED_SHOW, so the next load under the same key shows the agreement again, then
     * reports REFUSE.
     */
    fun onRefuse(onLaunch: Boolean, fromModuleName: String, funcName: String) {
        var protocolCacheEntity = getLocalMessage(userId, onLaunch)
        if (protocolCacheEntity == null) {
            protocolCacheEntity = ProtocolCacheEntity()
        }
        protocolCacheEntity.needShow = AgreementConst.NeedShowStatus.NEED_SHOW
        saveLocalMessage(userId, onLaunch, protocolCacheEntity)
        CallbackManager.getInstance().callFuncResult(
            fromModuleName,
            funcName,
            ComboConst.ModuleCallCode.UserAgreement.REFUSE,
            "moduleName $fromModuleName, $funcName onRefuse"
        )
    }

    //-------------------------------private----------------------------------------------------------------------------------------------------------------------------------------------------------

    private fun onParseGameResource() {
        try {
            // Read through the current activity. An IOException is swallowed and leaves
            // gameResource unchanged.
            val jsonStr = Tools.getConfigMapJson(SDKConfig.getInstance().activity, "config_ua.json")
            gameResource = jsonStr.toMutableMap()
        } catch (ignored: IOException) {
        }
    }

    /**
     * With language "en", the key is "protocol_en_" followed by the device id on launch or by
     * userId otherwise; for example, userId "123" gives "protocol_en_123". A null part becomes the
     * text "null" in the key.
     */
    private fun getLocalMessage(userId: String?, onLaunch: Boolean): ProtocolCacheEntity? {
        val json = PreferenceTools.getString(
            SDKConfig.getInstance()
                .activity,
            "user_agreement",
            "protocol_" + language + '_' + if (onLaunch) DeviceUtils.getDeviceID(SDKConfig.getInstance().activity) else userId
        )
        // No stored text means a new user, and callers then treat the agreement as needing to be
        // shown.
        if (TextUtils.isEmpty(json)) {
            return null
        }
        return GsonUtils.toBean(json, ProtocolCacheEntity::class.java)
    }

    /**
     * Builds the same key as getLocalMessage, so a read and a write with the same userId, onLaunch
     * and language hit the same entry. A null entity writes nothing.
     */
    private fun saveLocalMessage(
        userId: String?,
        onLaunch: Boolean,
        protocolCacheEntity: ProtocolCacheEntity?
    ) {
        if (protocolCacheEntity == null) {
            return
        }
        val json = GsonUtils.toString(protocolCacheEntity)
        PreferenceTools.saveString(
            SDKConfig.getInstance().activity,
            "user_agreement",
            "protocol_" + language + '_' + if (onLaunch) DeviceUtils.getDeviceID(SDKConfig.getInstance().activity) else userId,
            json
        )
    }

    /**
     * instance starts as the holder's object. setInstance replaces it for every later getInstance
     * caller.
     */
    companion object {
        internal var instance: UserAgreementHandler = HandlerHolder.holder

        fun getInstance(): UserAgreementHandler {
            return instance
        }

        fun setInstance(instance: UserAgreementHandler) {
            this.instance = instance
        }
    }

    /**
     * Holds the default handler, which is created when holder is first read, during companion
     * initialization.
     */
    private object HandlerHolder {
        val holder = UserAgreementHandler()
    }
}
