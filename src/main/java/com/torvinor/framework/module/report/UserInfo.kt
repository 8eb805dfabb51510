/*
 * Gson model of user fields. uid, level and tag lack @Expose, so a Gson set to exclude fields
 * without @Expose leaves them out.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserInfo {
    var uid: String = ""
    /***
     * 角色等级
     */
    var level: String = ""
    /***
     * 账号类型
     */
    @SerializedName("account_type")
    @Expose
    var accountType: String = ""
    /***
     * openid
     */
    @SerializedName("open_id")
    @Expose
    var openId: String = ""
    /***
     * tag
     */
    var tag: String = ""
}
