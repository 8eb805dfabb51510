/*
 * Routes an app's lifecycle events and the game's calls to a set of modules parsed from the
 * channel config. attachBaseContext loads the dex, sets up reporting, logging and analysis, parses
 * the module map and registers each module's callback; every later call depends on that map, and
 * most do nothing while it is null. init stores the game's callback in SDKConfig, initializes the
 * modules and adds one shared URL interceptor to both HTTP helpers. Game calls named "module_func"
 * are split by parseFuncName and sent to one module, or to all of them when the prefix is "all".
 * Results go back to the game on the main thread through callback, and modules reach each other
 * through moduleCall, moduleCallReturn and moduleCallback.
 */
package com.torvinor.framework.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.torvinor.framework.ComboCallback
import com.torvinor.framework.http.ChangeUrlInterceptor
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FileUtils
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.KibanaDataReport
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Description: framework handler
 */
class FrameworkHandler private constructor() : AppLifecycle {
    private lateinit var moduleCallbackManager: ModuleCallbackManager
    /**
     * The holder object is initialized on first access, which creates the single instance lazily.
     */
    private object FrameworkHolder {
        val holder = FrameworkHandler()
    }

    companion object {
        @JvmField
        val instance: FrameworkHandler = FrameworkHolder.holder
        fun getInstance(): FrameworkHandler = instance
        const val NEEDED_CHANGE_URL = "needed_change_url"
        const val MODULE_NAME = "module_name"
        const val FUNC_NAME = "func_name"
        const val ALL = "all"
    }

    /**
     * Keyed by module name, which is the prefix callers use in "module_func" names; it stays null
     * if dex loading or config parsing fails.
     */
    private var modules: Map<String, BaseModule>? = null
    private val mMainHandler: Handler = Handler(Looper.getMainLooper())
    private var dexLoadSuccess: Boolean = true
    private val changeUrlInterceptor = ChangeUrlInterceptor()
    /**
     * Must run before every other method here. An early return leaves modules null and
     * moduleCallbackManager unset, so the modules? calls become no-ops while moduleCallback would
     * throw.
     */
    fun attachBaseContext(context: Context) {
        val loadResult = DexLoadHandler.instance.load(context)
        if (!loadResult) {
            dexLoadSuccess = false
            return
        }
        KibanaDataReport.instance.init(context)
        val logEnabled = ComboLog.init(context, "TorviNor")
        AnalysisSDK.instance.init(context, logEnabled)
        modules = FileUtils.parseChannelConfig(context)
        if (modules == null) {
            ComboLog.e("it can not parse the channel config,please check it!!")
            return
        }
        moduleCallbackManager = ModuleCallbackManager()
        moduleCallbackManager.register(modules)
    }
    fun appOnCreate(app: Application) {
        modules?.forEach { (_, module) ->
            module.appOnCreate(app)
        }
    }
    fun onAppForward() {
        modules?.forEach { (_, module) ->
            module.onAppForward()
        }
    }
    fun onAppBackground() {
        modules?.forEach { (_, module) ->
            module.onAppBackground()
        }
    }
    /**
     * SDKConfig is set up before any module.init runs, and callback() later reads the game's
     * callback from SDKConfig.
     */
    fun init(activity: Activity, callback: ComboCallback) {
        SDKConfig.instance.init(activity, callback)
        modules?.forEach { (_, module) ->
            module.init()
        }
        // The same interceptor instance is added to both HTTP helpers.
        HttpUtils.addInterceptor(changeUrlInterceptor)
        OkhttpHelper.addInterceptor(changeUrlInterceptor)
    }
    /**
     * Synchronous form of invoke: the module is the text before the first underscore and its
     * string result is returned. An unknown module, or a name without an underscore, yields a
     * NO_SUCH_MOTHED result JSON.
     */
    fun invokeReturn(funcName: String, params: String?): String {
        val funcInfo = parseFuncName(funcName)
        val moduleName = funcInfo?.get(MODULE_NAME)
        return if (modules!!.containsKey(moduleName)) {
            val module = modules!![moduleName]
            module!!.invokeReturn(funcName, params)
        } else {
            getResultJson(ComboResult.NO_SUCH_MOTHED, "no such method $funcName")
        }
    }
    fun invoke(funcName: String, params: String?) {
        if (modules == null) {
            System.exit(0)
            return
        }
        // role events are sent to every module, not only the login module
        val newFunc = if (funcName in listOf("login_enter_game", "login_create_role", "login_level_up")) {
            // Example: "login_enter_game" becomes "all_enter_game", which the broadcast below
            // rewrites for each module.
            funcName.replaceFirst("login", ALL)
        } else {
            funcName
        }
        var finalFunName = newFunc
        // "all_set_env" is rerouted to the module named "info" as "info_set_env"; before that,
        // params are stored as the environment and passed to AnalysisSDK.setEnv.
        if (finalFunName == "all_set_env") {
            finalFunName = finalFunName.replaceFirst("all", "info")
            com.torvinor.support.base.H.env = params
            H.setEnv(params)
            AnalysisSDK.instance.setEnv(params)
        }
        val funcInfo = parseFuncName(finalFunName)
        // Checked against the unrewritten funcName, so BaseInfo keeps the language the game sent.
        if (funcName == "all_set_language") {
            BaseInfo.instance.gameSetLanguage = params
        }
        // When H.isOS() returns false, modules receive "zh-cn" instead of params.
        val finalParam = if (funcName == "all_set_language" &&
                !H.isOS()) {
            "zh-cn"
        } else {
            params
        }
        val moduleName = funcInfo?.get(MODULE_NAME)
        // Broadcast: replaceFirst swaps the leading "all" for each key. With modules "login" and
        // "pay", "all_enter_game" is delivered as "login_enter_game" and "pay_enter_game".
        if (ALL == moduleName) {
            modules?.forEach { (key, value) ->
                value.invoke(finalFunName.replaceFirst(ALL, key), finalParam)
            }
            return
        }
        // An unknown or null module name is dropped silently, unlike invokeReturn, which answers
        // with an error JSON.
        if (modules!!.containsKey(moduleName)) {
            val module = modules!![moduleName]
            module!!.invoke(finalFunName, finalParam)
        }
    }
    /**
     * Posted to the main looper so the game's ComboCallback runs on the UI thread whatever thread
     * a module calls from; nothing happens if SDKConfig holds no callback.
     */
    fun callback(funcName: String?, data: String?) {
        mMainHandler.post {
            SDKConfig.instance.callback?.onResult(funcName, data)
        }
    }
    /**
     * Hands the result to the callback registered under moduleName. It throws if attachBaseContext
     * never reached registration, because the lateinit field is still unset.
     */
    fun moduleCallback(moduleName: String?, result: String?) {
        moduleCallbackManager.callback(moduleName, result)
    }
    /**
     * Each lifecycle forward below goes to every module in map order and does nothing while
     * modules is null.
     */
    override fun onStart() {
        modules?.forEach { (_, module) ->
            module.onStart()
        }
    }
    override fun onResume() {
        modules?.forEach { (_, module) ->
            module.onResume()
        }
    }
    override fun onRestart() {
        modules?.forEach { (_, module) ->
            module.onRestart()
        }
    }
    override fun onPause() {
        modules?.forEach { (_, module) ->
            module.onPause()
        }
    }
    override fun onStop() {
        modules?.forEach { (_, module) ->
            module.onStop()
        }
    }
    override fun onDestroy() {
        modules?.forEach { (_, module) ->
            module.onDestroy()
        }
    }
    override fun onNewIntent(intent: Intent?) {
        modules?.forEach { (_, module) ->
            module.onNewIntent(intent)
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>?, grantResults: IntArray?) {
        modules?.forEach { (_, module) ->
            module.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        modules?.forEach { (_, module) ->
            module.onActivityResult(requestCode, resultCode, data)
        }
    }
    override fun onSaveInstanceState(outState: Bundle?) {
        modules?.forEach { (_, module) ->
            module.onSaveInstanceState(outState)
        }
    }
    override fun onConfigurationChanged(newConfig: Configuration?) {
        modules?.forEach { (_, module) ->
            module.onConfigurationChanged(newConfig)
        }
    }
    override fun onBackPressed() {
        modules?.forEach { (_, module) ->
            module.onBackPressed()
        }
    }
    fun onAttachedToWindow() {
        modules?.forEach { (_, module) ->
            module.onAttachedToWindow()
        }
    }
    fun onDetachedFromWindow() {
        modules?.forEach { (_, module) ->
            module.onDetachedFromWindow()
        }
    }
    /**
     * Builds {"ret": code, "msg": msg}, adds "funcName" and "data" only when they are non-null,
     * then serializes the map with GsonUtils.
     */
    fun getResultJson(code: Int, msg: String, funcName: String? = null, data: Map<String, Any>? = null): String {
        val ret = HashMap<String, Any?>()
        ret["ret"] = code
        ret["msg"] = msg
        funcName?.let {
            ret["funcName"] = funcName
        }
        data?.let {
            ret["data"] = data
        }
        return GsonUtils.toString(ret)
    }
    /**
     * Copies only the top-level entries; a key whose get throws JSONException is logged and left
     * out, and nested values stay as org.json objects.
     */
    fun getMap(jsonObj: JSONObject): Map<String, Any> {
        val map = HashMap<String, Any>()
        val keys = jsonObj.keys()
        var key: String
        var value: Any
        while (keys.hasNext()) {
            key = keys.next()
            try {
                value = jsonObj.get(key)
                map[key] = value
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return map
    }
    // splits "module_func_name" into the module name and a camel-cased function name
    fun parseFuncName(funcName: String): Map<String, String>? {
        if (TextUtils.isEmpty(funcName)) {
            return null
        }
        if ("_".toRegex().containsMatchIn(funcName).not()) {
            return null
        }
        val ret = HashMap<String, String>()
        // Only the first underscore separates the module: "login_enter_game" gives module "login"
        // and function "enterGame".
        val underscoreIndex = funcName.indexOf("_")
        val moduleName = funcName.substring(0, underscoreIndex)
        ret[MODULE_NAME] = moduleName
        val funcKey = funcName.substring(underscoreIndex + 1, funcName.length)
        ret[FUNC_NAME] = standardFuncName(funcKey)
        return ret
    }
    /**
     * An empty or null moduleName (the default) broadcasts to every module, including the calling
     * one; an unregistered name is ignored.
     */
    fun moduleCall(fromModuleName: String, moduleName: String? = "", funcName: String?, params: String?) {
        ComboLog.i("module call fromModuleName-->$fromModuleName,moduleName-->$moduleName,funcName-->$funcName,params-->$params")
        if (modules == null) {
            ComboLog.w("modules is empty")
            return
        }
        if (funcName == null) {
            ComboLog.e("funcName is null")
            return
        }
        if (TextUtils.isEmpty(moduleName)) {
            modules?.values?.forEach {
                it.moduleCall(fromModuleName, funcName, params)
            }
        } else if (modules!!.containsKey(moduleName)) {
            modules!![moduleName]!!.moduleCall(fromModuleName, funcName, params)
        }
    }
    /**
     * Returns an empty string when modules is null, when funcName is null or when moduleName is
     * not registered, so these cases look the same as an empty result.
     */
    fun moduleCallReturn(moduleName: String?, funcName: String?, params: String? = ""): String {
        ComboLog.i("module call return moduleName-->$moduleName,funcName-->$funcName,params-->$params")
        if (modules == null) {
            ComboLog.w("modules is empty")
            return ""
        }
        if (funcName == null) {
            ComboLog.e("funcName is null")
            return ""
        }
        return if (modules!!.containsKey(moduleName)) {
            modules!![moduleName]!!.moduleCallReturn(funcName, params)
        } else {
            ""
        }
    }
    /**
     * For "pay_buy_item" this returns "buyItem"; it returns null when the name has no underscore.
     */
    fun getFuncName(str: String): String? {
        val funcInfo = parseFuncName(str)
        return funcInfo?.get(FUNC_NAME)
    }
    /**
     * Keeps the first part and capitalizes the rest, so "enter_game" becomes "enterGame";
     * dropLastWhile removes empty parts left by a trailing underscore.
     */
    private fun standardFuncName(funcName: String): String {
        if (!funcName.contains("_")) {
            return funcName
        }
        val regex = "_".toRegex()

        // A limit of 0 means the split is unlimited.
        val parts = regex.split(funcName, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in 1 until parts.size) {
            parts[i] = captureName(parts[i])
        }
        val sb = StringBuilder()
        for (s in parts) {
            sb.append(s)
        }
        return sb.toString()
    }
    // upper-cases the first character (expects a lower-case ASCII letter)
    private fun captureName(name: String): String {
        val cs = name.toCharArray()
        // Subtracting 32 from an ASCII lower-case code gives its upper-case letter: 'g' (103)
        // becomes 'G' (71).
        cs[0] = (cs[0].toInt() - 32).toChar()
        return String(cs)
    }
}
