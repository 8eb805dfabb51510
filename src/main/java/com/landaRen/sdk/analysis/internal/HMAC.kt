/*
 * Signs a string with HMAC-SHA1, reading both the data and the key as UTF-8 bytes.
 */
package com.landaRen.sdk.analysis.internal

import android.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object HMAC {
    /**
     * Base64 of the HMAC-SHA1 of data under key.
     */
    fun sha1(data: String, key: String): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA1"))
        // NO_WRAP gives the 20-byte digest as one 28-character line with no trailing newline.
        return Base64.encodeToString(mac.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
