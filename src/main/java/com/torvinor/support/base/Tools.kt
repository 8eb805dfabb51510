package com.torvinor.support.base

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PathUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Comparator
import java.util.LinkedHashMap
import java.util.TreeMap
import java.util.regex.Pattern

object Tools {

    /**
     * Bound to the main thread's Looper, so runnables posted to it run on the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())


    /**
     * Orders keys by String.compareTo, which is natural lexicographic order; the class argument
     * only fixes the value type.
     */
    fun <T> getSortMap(clazz: Class<T>): TreeMap<String, T> {
        return TreeMap<String, T>(Comparator { s, s2 ->
            s.compareTo(s2)
        })
    }


    /**
     * The font file path is the font parent directory plus the current BaseInfo language plus
     * ".ttf". Any failure while loading or applying the font is logged and the view keeps its
     * current font.
     */
    fun applyFont(view: View) {
        try {
            com.landaRen.support.utils.Tools.applyFont(
                view, getFontParentPath(
                    view.context
                ) + BaseInfo.getInstance()
                    .lang + ".ttf", com.landaRen.support.utils.Tools.createTypeface(
                    view.context, getFontParentPath(
                        view.context
                    ) + BaseInfo.getInstance().lang
                            + ".ttf"
                )
            )
        } catch (e: Exception) {
            LogUtils.d("platform set font error", e)
        }
    }


    /**
     * Reads assets/sdk/image/common/<name> as a flat JSON object; any failure, including a missing
     * asset, yields an empty map instead of an exception.
     */
    fun getConfigMapJson(context: Context, name: String): Map<String, String> {
        var hashMap: Map<String, String> = LinkedHashMap()
        try {
            hashMap = GsonUtils.toMaps(
                com.landaRen.support.utils.Tools.readByIs(context.assets.open("sdk/image/common/$name"))
            )
        } catch (e: Exception) {
            LogUtils.e("get $name failed!", e)
        }
        return hashMap
    }

    /**
     * Parses the asset as a JSON array of objects and indexes each object by its classPath value.
     * A later object with the same classPath replaces the earlier one.
     */
    @Suppress("UNCHECKED_CAST")
    fun getConfigListJson(
        context: Context,
        name: String
    ): Map<String, Map<String, String>> {
        val hashMap: MutableMap<String, Map<String, String>> = LinkedHashMap()
        try {
            val maps = GsonUtils.toList(
                com.landaRen.support.utils.Tools.readByIs(context.assets.open("sdk/image/common/$name")),
                Map::class.java
            )
            for (item in maps) {
                // An entry without classPath fails the cast; the catch below then returns only the
                // entries added so far.
                val key = item["classPath"] as String
                hashMap[key] = item as Map<String, String>
            }
        } catch (e: Exception) {
            LogUtils.e("get $name failed!", e)
        }
        return hashMap
    }

    /**
     * With lang "en", this resolves to the data directory from getDataFilePath plus "en.json".
     */
    fun getSPath(context: Context, lang: String): String {
        return getDataFilePath(context, "data") + lang + ".json"
    }


    /**
     * Returns 0 when the version file is missing, unreadable, or parses to null, so callers can
     * treat 0 as "no stored version".
     */
    fun getSVersion(context: Context, lang: String): Int {
        val path = getDataFilePath(context, "version") + "version_v2_$lang.json"
        val file = File(path)
        if (!file.exists()) {
            return 0
        }
        try {
            val versionEntity = GsonUtils.toBean(
                com.landaRen.support.utils.Tools.readByIs(
                    FileInputStream(
                        file
                    )
                ), VersionEntity::class.java
            )
            if (versionEntity != null) {
                return versionEntity.version
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Writes to the exact path getSVersion reads. FileOutputStream truncates the file, so the new
     * version replaces the old one. Errors are only printed, never rethrown.
     */
    fun saveVersion(context: Context, lang: String, version: Int) {
        val json = GsonUtils.toString(VersionEntity(version))
        val path = getDataFilePath(context, "version") + "version_v2_$lang.json"
        var fileOutputStream: FileOutputStream? = null
        try {

            val file = File(path)

            // The directory chain may not exist on first run; opening the stream would fail
            // without it.
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }

            if (!file.exists()) {
                file.createNewFile()
            }

            fileOutputStream = FileOutputStream(file)
            fileOutputStream.write(json.toByteArray())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fileOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Logs the full payload, then writes it to path, overwriting any existing content. This uses
     * the same create-parents-then-truncate sequence as saveVersion.
     */
    fun saveSData(data: String, path: String) {
        LogUtils.d("save data :$data")
        var fileOutputStream: FileOutputStream? = null
        try {

            val file = File(path)

            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }

            if (!file.exists()) {
                file.createNewFile()
            }

            fileOutputStream = FileOutputStream(file)
            fileOutputStream.write(data.toByteArray())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fileOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

    }


    /**
     * For name "version", the result is the base data path plus the fixed directory, then
     * "s/version/s". "_os" is added when H.isOS() is true and "_dev" when H.isDev() is true,
     * giving for example "s/version/s_os_dev/". A trailing separator is always added so file names
     * can be appended directly.
     */
    private fun getDataFilePath(context: Context, name: String): String {
        var path = PathUtils.getDataFilePath(context) + "mihoyo_sdk/s/" + name + "/s"
        if (H.isOS()) {
            path += "_os"
        }
        if (H.isDev()) {
            path += "_dev"
        }
        path += File.separator
        return path
    }

    fun unicodeToCn(str: String): String {
        val sb = StringBuilder()
        var i = 0
        while (i < str.length) {
            val substring = str.substring(i)
            if (isStartWithUnicode(substring)) {
                sb.append(ustartToCn(substring))
                i += 6
            } else {
                sb.append(str.substring(i, i + 1))
                i++
            }
        }
        var result = sb.toString()
        // Unescape escaped ideographic spaces and newlines
        if (result.contains("\\\u3000")) {
            result = result.replace("\\\\\u3000".toRegex(), "\u3000")
        }
        if (result.contains("\\n")) {
            result = result.replace("\\\\\\\\n".toRegex(), "\n")
        }
        return result
    }

    /**
     * 将unicode转成中文
     */
    private fun ustartToCn(str: String): String {
        // Precondition: isStartWithUnicode already confirmed four hex digits at positions 2 to 5,
        // so decode cannot fail here.
        val value = str.substring(2, 6)
        val code = java.lang.Integer.decode("0x$value")
        return code.toChar().toString()
    }

    /**
     * Four single hex-digit classes, matched against exactly four characters.
     */
    private var singlePattern = "[0-9a-fA-F]"
    private var pattern = singlePattern + singlePattern + singlePattern + singlePattern

    /**
     * 判断字符串是否以unicode开头
     */
    private fun isStartWithUnicode(str: String?): Boolean {
        // All four checks are required: literal backslash-u, at least six characters, and hex
        // digits only.
        if (null == str || str.isEmpty()) return false
        if (!str.startsWith("\\u")) {
            return false
        }
        if (str.length < 6) {
            return false
        }
        val hex = str.substring(2, 6)
        return Pattern.matches(pattern, hex)
    }

}

/**
 * Streams the file in 8 KB chunks so large files are never loaded whole. The result is 32
 * lowercase hex characters, or an empty string if the file cannot be read.
 */
val File.md5: String
    get() {
        try {
            FileInputStream(this).use { input ->
                val md = MessageDigest.getInstance("MD5")
                val buffer = ByteArray(8192)
                var len: Int
                while (input.read(buffer).also { len = it } > 0) {
                    md.update(buffer, 0, len)
                }
                val digest = md.digest()
                val hex = StringBuilder(digest.size * 2)
                for (b in digest) {
                    // Masking after the shift removes sign extension: byte 0xAB is -85, -85 shr 4
                    // is -6, and -6 and 0xF is 10, giving 'A'; -85 and 0xF is 11, giving 'B'.
                    hex.append(hexCode[b.toInt() shr 4 and 0xF])
                    hex.append(hexCode[b.toInt() and 0xF])
                }
                return hex.toString().lowercase()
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
 * Checks entries in map iteration order and skips excluded keys. It stops at the first null value
 * or empty String and calls onFailed with that key. Values of other types are only null-checked.
 * An empty map succeeds.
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

/**
 * mustContainKeys is the caller's own list, and this method changes it: each key found in the
 * query is removed.
 */
fun Uri.queryIsNotNull(
    excludeKeys: List<String>? = null,
    mustContainKeys: MutableList<String>? = null,
    simpleCallback: SimpleCallback<String, String>?
) {
    for (key in this.queryParameterNames) {
        // Removal happens before the exclusion check, so an excluded key still counts as present.
        // remove drops only one occurrence, so a duplicated required key stays in the list and
        // fails.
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
    // Example: query "?a=1" with required [a, c] leaves [c], so onFailed is called. An earlier
    // empty-value failure returns before this check runs.
    if (mustContainKeys != null && !mustContainKeys.isEmpty()) {
        simpleCallback?.onFailed("必须包含的参数没有$mustContainKeys")
        return
    }
    simpleCallback?.onSuccess("")
}
