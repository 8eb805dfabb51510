package com.landaren.myssdk.share.utils

import android.net.Uri
import java.io.File

object FileUtils {

    /**
     * Copies src to destDir/destName, replacing what is there.
     */
    fun copyFile(src: File, destDir: String, destName: String): Boolean {
        return try {
            val dir = File(destDir)
            dir.mkdirs()
            src.copyTo(File(dir, destName), true)
            true
        } catch (e: Exception) {
            LogUtils.d("copy $src failed: $e")
            false
        }
    }

    /**
     * The file:// form of dir/name, or null when there is no such file.
     */
    fun pathToUriStr(dir: String, name: String): String? {
        val file = File(dir, name)
        return if (file.isFile) Uri.fromFile(file).toString() else null
    }
}
