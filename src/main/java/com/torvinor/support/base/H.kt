/*
 * Holds the environment selector that decides which host family the SDK calls, along with the
 * request headers and the language-file locations. Setting env rewrites base, cdnBase and
 * cdnConfigCenterBase together from the top-level host constants. isOS and isDev classify the
 * current env code, and getLangBase depends on them, so env has to be set before language URLs are
 * built. getHeader collects device and build details from DeviceUtils and BaseInfo into x-rpc
 * headers, and its overload lets callers add or override entries.
 */
package com.torvinor.support.base

import com.landaRen.support.utils.DeviceUtils
import java.net.URLEncoder

object H {

    const val S_LANG = "https://lang.sdk.example/admin/mi18n/plat_oversea/m202003049/"
    const val S_LANG_OS = "https://lang-os.sdk.example/admin/mi18n/plat_oversea/m202003049/"
    const val S_LANG_TEST = "https://lang-test.sdk.example/admin/mi18n/plat_oversea/m202003049/"

    /**
     * These starting values equal what setting env to "0" assigns, so the default hosts match
     * env's initial value.
     */
    var base = HTTP_CHINA
    var cdnBase = HTTP_CDN_CHINA
    var cdnConfigCenterBase = HTTP_CDN_CHINA
    var env: String? = "0"
        set(value) {
            // A code with no branch here, such as "12" or null, changes nothing: env keeps its old
            // value and the three hosts stay as they were.
            when (value) {
                "0" -> {
                    base = HTTP_CHINA
                    cdnBase = HTTP_CDN_CHINA
                    cdnConfigCenterBase = HTTP_CDN_CHINA
                    field = value
                }

                "1" -> {
                    base = HTTP_SANDBOX
                    cdnBase = HTTP_CDN_SANDBOX
                    cdnConfigCenterBase = HTTP_CDN_SANDBOX
                    field = value
                }

                "2" -> {
                    base = HTTP_OS
                    cdnBase = HTTP_CDN_OS
                    cdnConfigCenterBase = HTTP_CDN_OS
                    field = value
                }

                "3" -> {
                    // From here on, most branches point all three fields at one host, so API, CDN
                    // and config requests share the same server.
                    base = HTTP_OS_SANDBOX
                    cdnBase = HTTP_OS_SANDBOX
                    cdnConfigCenterBase = HTTP_OS_SANDBOX
                    field = value
                }

                "5" -> {
                    base = HTTP_OS_PRE
                    cdnBase = HTTP_OS_PRE
                    cdnConfigCenterBase = HTTP_OS_PRE
                    field = value
                }

                "4" -> {
                    base = HTTP_CHINA_PRE
                    cdnBase = HTTP_CHINA_PRE
                    cdnConfigCenterBase = HTTP_CHINA_PRE
                    field = value
                }

                "6" -> {
                    // Only code "6" gives the config centre its own host, a URL ending in config/.
                    // Here base and cdnBase share the dev host.
                    base = HTTP_CHINA_DEV
                    cdnBase = HTTP_CHINA_DEV
                    cdnConfigCenterBase = HTTP_CONFIG_CENTER_CDN_CHINA_DEV
                    field = value
                }

                "7" -> {
                    base = HTTP_OS_DEV
                    cdnBase = HTTP_OS_DEV
                    cdnConfigCenterBase = HTTP_OS_DEV
                    field = value
                }

                "8" -> {
                    // Code "8" mixes hosts: API and CDN requests go to the PTS host, while config
                    // requests stay on the China CDN used by code "0".
                    base = HTTP_CHINA_PTS
                    cdnBase = HTTP_CHINA_PTS
                    cdnConfigCenterBase = HTTP_CDN_CHINA
                    field = value
                }

                "9" -> {
                    base = HTTP_CHINA_BETA
                    cdnBase = HTTP_CHINA_BETA
                    cdnConfigCenterBase = HTTP_CHINA_BETA
                    field = value
                }

                "10" -> {
                    base = HTTP_CHINA_BETA_PRE
                    cdnBase = HTTP_CHINA_BETA_PRE
                    cdnConfigCenterBase = HTTP_CHINA_BETA_PRE
                    field = value
                }

                "11" -> {
                    base = HTTP_OS_BETA
                    cdnBase = HTTP_OS_BETA
                    cdnConfigCenterBase = HTTP_OS_BETA
                    field = value
                }

                "19" -> {
                    base = HTTP_CHINA_HOTFIX
                    cdnBase = HTTP_CHINA_HOTFIX
                    cdnConfigCenterBase = HTTP_CHINA_HOTFIX
                    field = value
                }

                "20" -> {
                    base = HTTP_OS_HOTFIX
                    cdnBase = HTTP_OS_HOTFIX
                    cdnConfigCenterBase = HTTP_OS_HOTFIX
                    field = value
                }
            }
        }

    /**
     * Codes "3" and "7" appear both in this list and in isDev, so one env can count as overseas
     * and as dev at the same time.
     */
    fun isOS(): Boolean = when (env) {
        "2", "3", "5", "7", "11", "20" -> true
        else -> false
    }

    fun isDev() = when (env) {
        "1", "3", "6", "7" -> true
        else -> false
    }

    /**
     * Extra entries are added after the defaults, so a key such as x-rpc-language in ext replaces
     * the default value.
     */
    fun getHeader(ext: Map<String, String>): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            getHeader().let { putAll(it) }
            putAll(ext)
        }
    }

    fun getHeader(): Map<String, String> {
        var map: HashMap<String, String> = hashMapOf()
        // The device-derived strings are URL-encoded with the one-argument encode, so a space
        // becomes "+". The BaseInfo language, version and id values further down go in unencoded.
        map["x-rpc-sys_version"] = URLEncoder.encode(DeviceUtils.getSystemVersion())
        map["x-rpc-device_id"] = URLEncoder.encode(BaseInfo.instance.deviceId)
        map["x-rpc-device_model"] = URLEncoder.encode(DeviceUtils.getDeviceModel())
        map["x-rpc-device_name"] = URLEncoder.encode(
            DeviceUtils.getUserName(
                BaseInfo.instance.activity
            )
        )
        map["x-rpc-client_type"] = BaseInfo.instance.clientType.toString()
        map["x-rpc-language"] = BaseInfo.instance.lang
        map["x-rpc-channel_version"] = BaseInfo.instance.channelVersion

        map["x-rpc-mdk_version"] = BaseInfo.instance.comboVersion
        map["x-rpc-channel_id"] = BaseInfo.instance.channelId.toString()
        return map

    }

    /**
     * isDev is tested first, so codes "3" and "7" get the test language host rather than the
     * overseas one. For example, "2" yields S_LANG_OS and "0" yields S_LANG.
     */
    fun getLangBase() = when {
        isDev() -> {
            S_LANG_TEST

        }

        isOS() -> {
            S_LANG_OS
        }

        else -> {
            S_LANG
        }
    }

    /**
     * All three branches return the same file name, so the result does not depend on env.
     */
    fun getLanguageVersionPath(): String {
        return if (isDev()) {
            "m202003049-version.json"
        } else if (isOS()) {
            "m202003049-version.json"
        } else {
            "m202003049-version.json"
        }

    }

    /**
     * Every branch returns the same pattern, and its %s slot is left for a caller to fill, for
     * example through String.format.
     */
    fun getLangPath(): String {
        return if (isDev()) {
            "m202003049-%s.json"
        } else if (isOS()) {
            "m202003049-%s.json"
        } else {
            "m202003049-%s.json"
        }
    }
}

//---------------------云发行域名-----------------
const val HTTP_CHINA = "https://api-cn.sdk.example/"
/**
 * Like HTTP_CHINA above, every host here ends with a slash, so a relative path can be appended
 * directly.
 */
const val HTTP_CHINA_PRE = "https://pre-cn.sdk.example/"
const val HTTP_CHINA_DEV = "https://dev-cn.sdk.example/"
const val HTTP_CHINA_PTS = "https://pts-cn.sdk.example/"
const val HTTP_CHINA_BETA = "https://beta-cn.sdk.example/"
const val HTTP_CHINA_BETA_PRE = "https://beta-qa-cn.sdk.example/"
const val HTTP_CHINA_HOTFIX = "https://hotfix-cn.sdk.example/"
const val HTTP_SANDBOX = "https://sandbox-cn.sdk.example/"
const val HTTP_OS = "https://api-os.sdk.example/"
const val HTTP_OS_PRE = "https://pre-os.sdk.example/"
const val HTTP_OS_DEV = "https://dev-os.sdk.example/"
const val HTTP_OS_BETA = "https://beta-os.sdk.example/"
const val HTTP_OS_HOTFIX = "https://hotfix-os.sdk.example/"
const val HTTP_OS_SANDBOX = "https://sandbox-os.sdk.example/"
const val HTTP_CDN_CHINA = "https://static-cn.sdk.example/"
const val HTTP_CDN_CHINA_DEV = "https://dev-cn.sdk.example/"
const val HTTP_CDN_CHINA_PTS = "https://pts-cn.sdk.example/"
const val HTTP_CDN_OS = "https://static-os.sdk.example/"
const val HTTP_CDN_OS_DEV = "https://dev-os.sdk.example/"
const val HTTP_CDN_SANDBOX = "https://sandbox-static-cn.sdk.example/"
const val HTTP_CONFIG_CENTER_CDN_CHINA_DEV = "https://dev-static-cn.sdk.example/config/"
const val HTTP_TAKUMI_CHINA = "https://api-platform-cn.sdk.example/"
