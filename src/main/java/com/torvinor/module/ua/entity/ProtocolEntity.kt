/*
 * Holds one protocol record, mapping snake_case JSON keys such as app_id and priv_proto onto the
 * fields through Gson annotations, with every field defaulting to zero or null.
 */
package com.torvinor.module.ua.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProtocolEntity {
    @Expose
    @SerializedName("app_id")
    var appid: Long = 0

    @SerializedName("create_time")
    @Expose
    var createTime: Long = 0

    /**
     * 协议id
     */
    var id: Long = 0

    /**
     * 协议语言
     */
    var language: String? = null

    var major: Long = 0
    var minimum: Long = 0

    /**
     * 隐私政策
     */
    @Expose
    @SerializedName("priv_proto")
    var privProto: String? = null

    /**
     * 用户协议
     */
    @Expose
    @SerializedName("user_proto")
    var userProto: String? = null
}
