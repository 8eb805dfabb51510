/*
 * Negative result codes for share outcomes: failure, cancel, third-party app missing.
 */
package com.torvinor.module.share

object ShareResult {
    /**
     * 分享失败
     * */
    val SHARE_SHARE_FAILED = -1
    /**
     * 取消分享
     * */
    val SHARE_SHARE_CANCEL = -2
    /**
     * 第3方未安装
     * */
    val SHARE_SHARE_NOT_INSTALLED = -3
}
