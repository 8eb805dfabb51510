/*
 * Request body for fetching configuration, with Gson giving two fields snake_case names.
 */
package com.torvinor.module.ua.entity

import com.google.gson.annotations.SerializedName

class ReqGetConfigEntity(
    @SerializedName("app_id") val appid: String, @SerializedName("channel_id") val channelId: String, val client: String
)
