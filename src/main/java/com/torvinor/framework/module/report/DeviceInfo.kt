/*
 * Device facts attached to each reported event under snake_case JSON names. platform has no
 * @Expose, so a Gson limited to exposed fields leaves it out.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceInfo {
    @SerializedName("device_id")
    @Expose
    var deviceId: String = ""
    @SerializedName("device_model")
    @Expose
    var deviceModel: String = ""
    @SerializedName("sys_version")
    @Expose
    var sysVersion: String = ""
    var platform: String = ""
}
