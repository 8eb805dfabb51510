/*
 * Wraps Log.d under the default tag "MysShare". Each call reads the flag that init sets, so a
 * later init can switch logging on or off.
 */
package com.landaren.myssdk.share.utils

import android.util.Log

/**
 * Logs only after init(true).
 */
object LogUtils {
    private const val TAG = "MysShare"
    private var isDebug = false

    fun init(isDebug: Boolean) {
        this.isDebug = isDebug
    }

    fun d(msg: String) = d(TAG, msg)

    fun d(tag: String, msg: String) {
        if (isDebug) Log.d(tag, msg)
    }
}
