/*
 * Gson model of version details under snake_case keys, where an unset sdkEnv stays 0 and unset
 * strings stay empty.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VersionInfo {
    @SerializedName("sdk_env")
    @Expose
    var sdkEnv: Int = 0
    @SerializedName("client_version")
    @Expose
    var clientVersion: String = ""
    @SerializedName("sdk_version")
    @Expose
    var sdkVersion: String = ""
    @SerializedName("log_version")
    @Expose
    var logVersion: String = ""
}
