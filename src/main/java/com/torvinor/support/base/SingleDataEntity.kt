/*
 * Captures device and app metadata when an instance is constructed, and toJson merges it with a
 * caller's map into one JSON string. Gson serializes the annotated fields under their
 * SerializedName keys, and the passed entries are then added on top.
 */
package com.torvinor.support.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import org.json.JSONObject
import java.util.Date

class SingleDataEntity {

    // 记录日志时间
    @SerializedName("record_log_time")
    @Expose
    var time: String? = mRecordLogTimeDataFormat.format(Date())

    // 客户端类型
    @SerializedName("client_type")
    @Expose
    var clientType: String = BaseInfo.getInstance().clientStringType

    // 系统版本号
    @SerializedName("sys_version")
    @Expose
    var sysVersion: String? = DeviceUtils.getSystemVersion()

    // 设备唯一id
    @SerializedName("device_id")
    @Expose
    val deviceId: String? = BaseInfo.getInstance().deviceId

    // 设备型号
    @SerializedName("device_model")
    @Expose
    val deviceModel: String? = DeviceUtils.getDeviceModel()

    // 设备名称
    @SerializedName("device_name")
    @Expose
    val deviceName: String? = DeviceUtils.getUserName(applicationContext)

    // 包名
    @SerializedName("bundle_id")
    @Expose
    val bundleId: String? = getPackageName()

    // combo 环境
    @SerializedName("sdk_env")
    @Expose
    val sdkEnv: Int = (H.env ?: "0").toInt()

    /**
     * Formatted with its own format object from a second Date() call, so it can differ slightly
     * from time.
     */
    @SerializedName("@timestamp")
    @Expose
    val timestamp: String? = mTimestampDataFormat.format(Date())

    /**
     * Entries from data overwrite fields with the same key, putOpt skips null values, and a null
     * map yields the fields alone.
     */
    fun toJson(data: Map<String, Any?>?): String {
        val jsonObject = JSONObject(GsonUtils.toString(this))
        data?.forEach { (key, value) ->
            jsonObject.putOpt(key, value)
        }
        return jsonObject.toString()
    }

    private fun getPackageName(): String {
        return applicationContext.applicationInfo.packageName
    }
}
