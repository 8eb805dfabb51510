package com.torvinor.support.base

import android.net.Uri
import android.text.TextUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Reads in 8 KB blocks and returns 32 lowercase hex chars. Returns "" when the file cannot be
 * read.
 */
val File.md5: String
    get() {
        try {
            FileInputStream(this).use { fi ->
                val md = MessageDigest.getInstance("MD5")
                val buffer = ByteArray(8192)
                var len: Int
                while (fi.read(buffer).also { len = it } > 0) {
                    md.update(buffer, 0, len)
                }
                val digest = md.digest()
                val r = StringBuilder(digest.size * 2)
                for (b in digest) {
                    // The high nibble comes first, and "and 0xF" drops the sign extension of
                    // negative bytes. Example: byte 0xA3 gives "A3", lowercased at the end.
                    r.append(hexCode[b.toInt() shr 4 and 0xF])
                    r.append(hexCode[b.toInt() and 0xF])
                }
                return r.toString().lowercase()
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: NoSuchAlgorithmException) {
            ex.printStackTrace()
        }
        return ""
    }

private val hexCode = "0123456789ABCDEF".toCharArray()

/**
 * Excluded keys are skipped. Stops at the first null or empty-string value and reports only that
 * key. onSuccess("") is called only when none fails.
 */
fun Map<String, Any>.valueIsNotNull(
    excludeKeys: List<String>? = null,
    simpleCallback: SimpleCallback<String, String>?
) {
    for (item in this.entries) {
        if (excludeKeys != null && excludeKeys.contains(item.key)) {
            continue
        }
        if (item.value == null) {
            simpleCallback?.onFailed("${item.key}的value是null")
            return
        }
        if (item.value is String) {
            if (TextUtils.isEmpty(item.value as String)) {
                simpleCallback?.onFailed("${item.key}的value是空string")
                return
            }
        }
    }
    simpleCallback?.onSuccess("")
}

fun Uri.queryIsNotNull(
    excludeKeys: List<String>? = null,
    mustContainKeys: MutableList<String>? = null,
    simpleCallback: SimpleCallback<String, String>?
) {
    // The caller's mustContainKeys list is mutated. Present keys are removed even when excluded.
    // An empty parameter is reported before missing keys are checked.
    for (key in this.queryParameterNames) {
        if (mustContainKeys != null && mustContainKeys.contains(key)) {
            mustContainKeys.remove(key)
        }
        if (excludeKeys != null && excludeKeys.contains(key)) {
            continue
        }
        if (TextUtils.isEmpty(getQueryParameter(key))) {
            simpleCallback?.onFailed("$key 的query是空")
            return
        }
    }
    if (mustContainKeys != null && !mustContainKeys.isEmpty()) {
        simpleCallback?.onFailed("必须包含的参数没有$mustContainKeys")
        return
    }
    simpleCallback?.onSuccess("")
}
