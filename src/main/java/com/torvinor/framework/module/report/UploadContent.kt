/*
 * Gson model of the upload payload, holding the log, device, user and version sections under
 * snake_case keys.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadContent {
    @SerializedName("log_info")
    @Expose
    var logInfo: LogInfo? = null
    @SerializedName("device_info")
    @Expose
    var deviceInfo: DeviceInfo? = null
    @SerializedName("user_info")
    @Expose
    var userInfo: UserInfo? = null
    @SerializedName("version_info")
    @Expose
    var versionInfo: VersionInfo? = null
}
