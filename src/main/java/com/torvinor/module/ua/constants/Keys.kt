/*
 * Defines string keys for the user agreement module, covering the module name, launch and type
 * flags, source identifiers, dialog options, ad agreement fields and a local key prefix.
 */
package com.torvinor.module.ua.constants

object Keys {
    /**
     * Same text as USER_AGREEMENT_KEY, so the two constants compare equal as strings.
     */
    const val NAME = "user_agreement"

    const val IS_UA_FIRST = "is_ua_first"
    const val AGREEMENT_TYPE = "agreement_type"
    const val IS_ON_LAUNCH = "is_on_launch"

    const val TYPE = "type"

    const val SOURCE_MODULE_NAME = "source_module_name"
    const val SOURCE_FUC_NAME = "source_fuc_name"

    /**
     * 对话框的样式
     */
    const val DIALOG_STYLE = "dialog_style"

    const val ONLY_ACCEPT_KEY = "only_accept"

    const val UPDATE_MAJOR_KEY = "update_major"

    /**
     * 用户协议
     */
    const val USER_AGREEMENT_KEY = "user_agreement"

    /**
     * 隐私
     */
    const val PRIVACY_KEY = "privacy"

    /**
     * 原因
     */
    const val REASON_SHOW_AD_AGREEMENT = "reason_show_ad_agreement"
    const val TITLE_AD_AGREEMENT = "title_ad_agreement"
    const val URL_AD_AGREEMENT = "url_ad_agreement"

    /**
     * 用户协议的本地Key前缀
     */
    const val LOCAL_KEY = "protocol_"
}
