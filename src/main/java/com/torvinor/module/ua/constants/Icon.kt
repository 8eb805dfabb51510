package com.torvinor.module.ua.constants

/**
 * Asset paths of the agreement screens' images: common ones under sdk/image/common/, a game's own
 * set under sdk/image/<type>/ (the common set when no type is given).
 */
object Icon {
    private const val BASE = "sdk/image/"

    @JvmStatic
    fun path(name: String): String = "${BASE}common/$name"

    @JvmStatic
    fun path(type: String?, name: String): String =
        if (type.isNullOrEmpty()) path(name) else "$BASE$type/$name"
}
