/*
 * String key names for client settings; the commented ones control the email binding reminder
 * popup, its interval and whether skipping email binding is disabled.
 */
package com.torvinor.support.constants

object Keys {
    val COMBO_CLIENT_CONFIG = "combo_client_config"

    /**
     * 关闭或开启弹绑邮倒计时重复弹窗的 Key
     */
    val EMAIL_BIND_REMIND = "email_bind_remind"

    /**
     * 倒计时重复弹窗的时间间隔的 Key
     */
    val EMAIL_BIND_REMIND_INTERVAL = "email_bind_remind_interval"

    val ENABLE_BIND_GOOGLE_SDK_ORDER = "enable_bind_google_sdk_order"

    /**
     * 是否禁止跳过绑定邮箱
     */
    val DISABLE_EMAIL_BIND_SKIP = "disable_email_bind_skip"

    val VALS = "vals"
    val KIBANA_DB_IS_UPDATE = "kibana_db_is_update"
}
