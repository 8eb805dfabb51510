/*
 * Constants shared by the share module. They cover the function name used in callbacks, the JSON
 * field names of a share request, the numeric content types and platform codes, the keys read from
 * the bundled share_config.json asset, and the runtime permission request code. ShareHandler
 * compares the platform codes with numbers derived from PlatformDevInfo enum positions, so those
 * codes and that enum order have to stay aligned.
 */
package com.torvinor.module.share

object ShareConst {

    object FuncName {
        private const val MODULE_NAME = "share_"                //模块名，所有方法的前缀

        const val SHARE = MODULE_NAME + "share"

    }

    /**
     * Field names in the JSON string given to ShareHandler.share. platform and type are read as
     * required integers there, while images is an optional array.
     */
    object ShareInfo {
        const val TITLE = "title"
        const val URL_TITLE = "url_title"
        const val CONTENT = "content"
        const val POST = "post"
        const val FORUM = "forum"
        const val TOPICS = "topics"
        const val URL = "url"
        const val IMAGES = "images"
        const val TYPE = "type"
        const val PLATFORM = "platform"
    }

    /**
     * Values of the type field; IMAGE triggers the storage-permission check in preCheck.
     */
    object ShareType {
        const val TEXT = 1
        const val IMAGE = 2
        const val WEB = 3
    }

    /**
     * Each code must equal the matching PlatformDevInfo entry's enum position plus one when
     * SinaWeibo is first, because platformInit registers support that way and preCheck compares
     * request codes against it.
     */
    object SharePlatform {
        const val SINAWEIBO = 1
        const val QQ = 2
        const val WECHAT = 3
        const val TWITTER = 4
        const val KAKAOSTORY = 5
        const val QZONE = 6
        const val WECHATMOMENTS = 7
        const val FACEBOOK = 8
        const val INSTAGRAM = 9
        const val WHATSAPP = 10
        const val FACEBOOKMESSENGER = 11
        const val MIHOYO_MIX = 12 // mihoyo 混
        const val MIHOYO_PIC = 13 // mihoyo 图
        const val MIHOYO_COMMENT = 14
    }

    /**
     * MOB_ keys hold MobSDK credentials; each CONFIG_ key names a per-platform object at the top
     * level of share_config.json.
     */
    object ShareModuleKey {
        const val SHARE_CONFIG = "share_config.json"
        const val MOB_APPKEY = "mob_app_key"
        const val MOB_APPSECRET = "mob_app_secret"

        const val CONFIG_SINAWEIBO = "SinaWeibo"
        const val CONFIG_QQ = "QQ"
        const val CONFIG_WECHAT = "Wechat"
        const val CONFIG_TWITTER = "Twitter"
        const val CONFIG_KAKAOSTORY = "KakaoStory"
        const val CONFIG_QZONE = "QZone"
        const val CONFIG_WECHATMOMENTS = "WechatMoments"
        const val CONFIG_FACEBOOK = "Facebook"
        const val CONFIG_INSTAGRAM = "Instagram"
        const val CONFIG_WHATSAPP = "WhatsApp"
        const val CONFIG_FACEBOOKMESSENGER = "FacebookMessenger"
        // mihoyo 分享
        const val CONFIG_MIHOYO_MIX = "MiHoYoMix"
        const val CONFIG_MIHOYO_PIC = "MiHoYoPic"
        const val CONFIG_MIHOYO_COMMENT = "MiHoYoComment"
    }

    object PermissonRequestCode {
        /**
         * Identifies this module's storage-permission request when ComboPermissionUtils handles
         * the result.
         */
        const val SHARE_ALL_PERMISSON_REQUEST_CODE = 100325
    }
}
