/*
 * Holds the mutable endpoint and agreement-page URL templates for the user agreement module, which
 * an environment code switches together. setEnv rewrites base, userAgreement and privateAgreement
 * from a fixed table and records the code, and isOS and isDev then test that code against fixed
 * sets. getAgreementUrl fills the current template for a chosen agreement type. header builds
 * request headers from device, platform and UserAgreementHandler values, read again on each
 * access. All state lives in this singleton's vars, so setEnv must run before URLs are built if
 * they are to reflect the chosen environment.
 */
package com.torvinor.module.ua.constants

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.module.ua.UserAgreementHandler
import com.torvinor.support.base.BaseInfo
import com.landaRen.support.utils.DeviceUtils
import java.net.URLEncoder

/**
 * Shared singleton, so a setEnv call changes the URLs and flags seen by every reader of this
 * object.
 */
object H {
    /**
     * API host root; within this object only setEnv replaces it, and each value it can take ends
     * with a slash.
     */
    var base = "https://api-sdk.vendor.example/"
    /**
     * Template with four %s slots filled in the order app_id, lang, channel_id, biz, which matches
     * getAgreementUrl's parameter order. Unlike every value setEnv assigns, the initial templates
     * carry no type=sdk query, so setEnv("0") still changes them even though env already starts as
     * "0".
     */
    var privateAgreement =
        "https://user.vendor.example#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
    var userAgreement =
        "https://user.vendor.example#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
    /**
     * Last code passed to setEnv; it starts as "0" and is read only by isOS and isDev.
     */
    private var env = "0"

    fun setEnv(env: String) {
        // Each recognised code sets all three URLs together; a code with no branch leaves them as
        // they were.
        when (env) {
            "8" -> {
                base = "https://api-sdk.vendor.example/"
                userAgreement =
                    "https://user.vendor.example?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
                privateAgreement =
                    "https://user.vendor.example?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s";
            }
            "8" -> {
                base = "https://ptsapi-takumi.vendor.example/"
                userAgreement =
                    "https://user.vendor.example?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
                privateAgreement =
                    "https://user.vendor.example?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s";
            }
            "9" -> {
                base = "https://api-beta-sdk.vendor.example/"
                userAgreement =
                    "https://user.vendor.example?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
                privateAgreement =
                    "https://user.vendor.example?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s";
            }
            "10" -> {
                base = "https://api-sdk.vendor.example/"
                userAgreement =
                    "https://user.vendor.example?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
                privateAgreement =
                    "https://user.vendor.example?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s";
            }
            "11" -> {
                base = "https://api-beta-sdk-os.vendor.example/"
                userAgreement =
                    "https://account.vendor.example?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
                privateAgreement =
                    "https://account.vendor.example?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s";
            }
            "19" -> {
                base = "https://hotfix-sdk.vendor.example/"
                userAgreement =
                    "https://user.vendor.example?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
                privateAgreement =
                    "https://user.vendor.example?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s";
            }
            "20" -> {
                base = "https://hotfix-sdk-os.vendor.example/"
                userAgreement =
                    "https://account.vendor.example?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
                privateAgreement =
                    "https://account.vendor.example?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s";
            }
            "0" -> {
                base = "https://api-sdk.vendor.example/"
                userAgreement =
                    "https://user.vendor.example?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
                privateAgreement =
                    "https://user.vendor.example?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s";
            }
            "1" -> {
                // Codes 1, 3, 4, 5, 6 and 7 point at index.html pages, with the type=sdk query
                // placed before the fragment as in the other branches.
                base = "https://sandbox-sdk.vendor.example/"
                userAgreement =
                    "https://webstatic-test.vendor.example/mihoyo/common/accountSystemSandboxFE/index.html?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
                privateAgreement =
                    "https://webstatic-test.vendor.example/mihoyo/common/accountSystemSandboxFE/index.html?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s";
            }
            "2" -> {
                base = "https://api-sdk-os.vendor.example/"
                userAgreement =
                    "https://account.vendor.example?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
                privateAgreement =
                    "https://account.vendor.example?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s";
            }
            "3" -> {
                base = "https://sandbox-sdk-os.vendor.example/"
                userAgreement =
                    "https://webstatic-test.vendor.example/app/account-system-sea-sandbox/index.html?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
                privateAgreement =
                    "https://webstatic-test.vendor.example/app/account-system-sea-sandbox/index.html?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s";
            }
            "4" -> {
                base = "https://preapi-takumi.vendor.example/"  //预发布环境
                userAgreement =
                    "https://webstatic-test.vendor.example/mihoyo/common/accountSystemPreFE/index.html?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
                privateAgreement =
                    "https://webstatic-test.vendor.example/mihoyo/common/accountSystemPreFE/index.html?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s";
            }
            "5" -> {
                base = "https://preapi-os-takumi.vendor.example/"  //海外预发布环境
                userAgreement =
                    "https://account.vendor.example/preapp/account-system-sea/index.html?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
                privateAgreement =
                    "https://account.vendor.example/preapp/account-system-sea/index.html?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s";
            }
            "6" -> {
                base = "https://devapi-takumi.vendor.example/"
                userAgreement =
                    "https://webstatic-test.vendor.example/mihoyo/common/accountSystemFE/index.html?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
                privateAgreement =
                    "https://webstatic-test.vendor.example/mihoyo/common/accountSystemFE/index.html?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s";
            }
            "7" -> {
                base = "https://devapi-os-takumi.vendor.example/"
                userAgreement =
                    "https://webstatic-test.vendor.example/app/account-system-sea/index.html?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
                privateAgreement =
                    "https://webstatic-test.vendor.example/app/account-system-sea/index.html?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s";
            }
        }
        // Stored after the when whether or not a branch matched, so an unknown code such as "12"
        // keeps the previous URLs while isOS and isDev both report false for it.
        this.env = env
    }

    /**
     * True only for codes 2, 3, 5, 7, 11 and 20. Codes 3 and 7 also satisfy isDev, so the two
     * flags can both be true at once.
     */
    val isOS: Boolean
        get() = ("2" == env || "3" == env || "5" == env || "7" == env || "11" == env || "20" == env)
    /**
     * True only for codes 1, 3, 6 and 7; the default "0" gives false for both flags.
     */
    val isDev: Boolean
        get() = "1" == env || "3" == env || "6" == env || "7" == env

    /**
     * Recomputed into a new HashMap on every access, so callers may modify the result, and it
     * always carries the current language, channel version and channel id from
     * UserAgreementHandler.
     */
    val header: Map<String, String>
        get() {
            val map: MutableMap<String, String> = HashMap()
            // Values are URL-encoded so spaces or non-ASCII characters in device names or models
            // are escaped; for example, a model "Pixel 7" is sent as "Pixel+7".
            map["x-rpc-device_id"] = URLEncoder.encode(InfoModuleHandler.instance.deviceId)
            map["x-rpc-sys_version"] = URLEncoder.encode(DeviceUtils.getSystemVersion())
            map["x-rpc-device_model"] = URLEncoder.encode(DeviceUtils.getDeviceModel())
            map["x-rpc-device_name"] =
                URLEncoder.encode(DeviceUtils.getUserName(SDKConfig.instance.activity))
            // Client type is the only value added without encoding; its toString output is used as
            // is.
            map["x-rpc-client_type"] = BaseInfo.instance.clientType.toString();
            map["x-rpc-language"] = URLEncoder.encode(
                UserAgreementHandler.instance.language
            );
            map["x-rpc-channel_version"] = URLEncoder.encode(
                UserAgreementHandler.instance.channelVersion
            );
            map["x-rpc-channel_id"] = URLEncoder.encode(
                UserAgreementHandler.instance.channelId
            );
            return map
        }

    /**
     * Any type other than USER_AGREEMENT, including AD_AGREEMENT, selects the privacy template.
     * Arguments are inserted verbatim without URL encoding. For example, type 1, appId "4",
     * language "en", channelId "1" and biz "x" yield the user template ending in
     * app_id=4&lang=en&channel_id=1&biz=x.
     */
    fun getAgreementUrl(
        type: Int,
        appId: String,
        language: String,
        channelId: String,
        biz: String
    ): String {
        // Reads the template at call time, so the result follows the latest setEnv call.
        return String.format(
            if (type == AgreementConst.AgreementType.USER_AGREEMENT) userAgreement else privateAgreement,
            appId,
            language,
            channelId,
            biz
        )
    }
}
