/*
 * Holds the fields of a protocol request and turns them into a string map whose keys match the
 * JSON names.
 */
package com.torvinor.module.ua.entity

import com.google.gson.annotations.SerializedName

import java.util.HashMap

class ReqGetProtocolEntity(
    @SerializedName("app_id") val appid: String,
    val language: String,
    @SerializedName("channel_id") var channelId: String?
) {

    /**
     * major and minimum stay 0 unless set before toMap, and are then sent as "0".
     */
    var major: Long = 0

    var minimum: Long = 0

    fun toMap(): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        map["app_id"] = appid
        map["language"] = language
        map["major"] = major.toString()
        map["minimum"] = minimum.toString()
        map["channel_id"] = channelId.toString()
        return map
    }

}
