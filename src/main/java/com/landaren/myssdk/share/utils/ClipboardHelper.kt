/*
 * Puts text on the system clipboard as a plain-text clip labelled "mys_share", returning true on
 * success and false instead of throwing.
 */
package com.landaren.myssdk.share.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardHelper {

    fun saveToClipboard(context: Context, text: String): Boolean {
        return try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // This replaces any clip already there. Any exception, including a failed cast of the
            // service, is logged and becomes false.
            clipboard.setPrimaryClip(ClipData.newPlainText("mys_share", text))
            true
        } catch (e: Exception) {
            LogUtils.d("save to clipboard failed: $e")
            false
        }
    }
}
