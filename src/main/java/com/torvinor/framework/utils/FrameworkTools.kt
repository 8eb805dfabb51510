/*
 * Small helpers that turn text into booleans, ints and maps without throwing, find the running
 * process's name, and read the SDK version from manifest meta-data. Each falls back to a default
 * or empty value instead of propagating the expected exception.
 */
package com.torvinor.framework.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Process
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * framework中的一些工具方法
 *
 */
object FrameworkTools {

    /**
     * 不抛出异常的String转boolean工具
     *
     * @return 转换结果, 如果为空或转换失败, 返回defaultValue
     */
    fun stringToBoolSafely(value: String?, defaultValue: Boolean): Boolean {
        if (TextUtils.isEmpty(value)) {
            return defaultValue
        }
        var result = defaultValue
        try {
            // Kotlin's toBoolean is true only for "true" in any letter case, so other non-empty
            // text such as "yes" gives false, not defaultValue.
            result = value!!.toBoolean()
        } catch (e: Exception) {
            ComboLog.w("string to bool error", e)
        }
        return result
    }

    /**
     * 不抛出异常的String转integer工具
     *
     * @return 转换结果, 如果为空或转换失败, 返回defaultValue
     */
    fun stringToIntSafely(value: String?, defaultValue: Int): Int {
        if (TextUtils.isEmpty(value)) {
            return defaultValue
        }
        var result = defaultValue
        try {
            // For example "12" gives 12, while "1.5" or " 7" throw NumberFormatException and fall
            // back to defaultValue.
            result = value!!.toInt()
        } catch (e: Exception) {
            ComboLog.w("string to int error", e)
        }
        return result
    }

    /**
     * JSONObject转Map的工具方法
     * @param params jsonString
     * @return map集合
     */
    fun jsonToMapSafety(params: String?): Map<String, Any?> {
        // A HashMap, so the JSON key order is not kept.
        val result = HashMap<String, Any?>()
        try {
            // Parsing finishes before any key is read, so malformed or null text gives an empty
            // map. Nested values stay JSONObject/JSONArray, and JSON null stays JSONObject.NULL.
            val obj = JSONObject(params.orEmpty())
            val iterator = obj.keys()
            while (iterator.hasNext()) {
                val next = iterator.next()
                result[next] = obj.opt(next)
            }
        } catch (e: JSONException) {
            ComboLog.w("jsonToMapSafety error!", e)
        }
        return result
    }

    /**
     * 获取当前进程的进程名
     */
    fun getCurrentProcessName(context: Context): String? {
        var currentProcessName = ""
        val pid = Process.myPid()
        val manager =
            context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Matches this process's pid among the app's running processes; with no match, the empty
        // string is returned.
        for (process in manager.runningAppProcesses) {
            if (process.pid == pid) {
                currentProcessName = process.processName
            }
        }

        return currentProcessName
    }

    /**
     * 获取SDK的版本信息
     * @param context context
     * @param defaultVersion 默认版本
     */
    fun getSdkVersion(
        context: Context = SDKConfig.getInstance().activity,
        defaultVersion: String = "1.0.0"
    ): String {

        // The default context is evaluated at each call that omits it. The version comes from the
        // COMBO_SDK_VERSION application meta-data entry. A missing bundle, key or string value
        // gives defaultVersion, as does an unknown package name.
        try {
            val info: ApplicationInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val data = info.metaData
            return data?.getString("COMBO_SDK_VERSION", defaultVersion) ?: defaultVersion
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return defaultVersion
    }

    private fun getMapIntValueSafety(params: Map<String, *>?, key: String): Int {
        if (params != null) {
            val value: Any? = params[key]
            if (value != null) {
                val str = value.toString()
                if (str != null) {
                    return str.toInt()
                }
            }
        }
        return 0
    }
}
