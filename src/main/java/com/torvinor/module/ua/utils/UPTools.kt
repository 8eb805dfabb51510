/*
 * Small helpers for the agreement screens: a language tag built from the device locale, and a text
 * lookup that falls back to the key itself.
 */
package com.torvinor.module.ua.utils

import android.content.Context

import com.torvinor.support.base.BaseInfo

import java.util.Locale

object UPTools {
    /**
     * Lowercases both parts and joins them with a hyphen, e.g. language "zh" and country "CN" give
     * "zh-cn". With no country, only the language code is returned, e.g. "en".
     */
    fun getLanguage(context: Context): String = context.resources.configuration.locale.run {
        val languageCode = language.takeIf { it.isNotEmpty() }?.lowercase(Locale.getDefault()).orEmpty()
        val countryCode = country.takeIf { it.isNotEmpty() }?.lowercase(Locale.getDefault()).orEmpty()
        if (countryCode.isNotEmpty()) "$languageCode-$countryCode" else languageCode
    }

    /**
     * When BaseInfo has no text for the key, the key itself is shown, so missing strings appear as
     * their key rather than blank.
     */
    fun getString(key: String): String {
        return BaseInfo.getInstance().getString(key) ?: key
    }
}
