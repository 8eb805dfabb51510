package com.torvinor.support.base

import android.content.Context
import com.landaRen.support.utils.PathUtils
import java.io.File

/**
 * The directory downloaded fonts are kept in, ending in a separator; it is created when missing.
 */
fun getFontParentPath(context: Context): String {
    val dir = File(PathUtils.getDataFilePath(context) + "mihoyo_sdk/font/")
    if (!dir.exists()) {
        dir.mkdirs()
    }
    return dir.absolutePath + File.separator
}

@JvmName("fontParentPathOf")
fun Context.getFontParentPath(): String = getFontParentPath(this)
