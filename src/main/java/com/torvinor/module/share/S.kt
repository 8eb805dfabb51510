/*
 * Keys that ShareHandler passes to BaseInfo.getString for its storage-permission prompts.
 */
package com.torvinor.module.share

// string 标识
object S {

    const val TIPS_SHARE_PERMISSION = "tips_share_permission"

    const val TIPS_SHARE_GOTO_SETTING = "tips_share_goto_setting"

}
