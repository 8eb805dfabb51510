/*
 * Turns a JSON share request into settings for one share target, and holds each target's
 * configuration map. Each constant except the last three fills a ShareSDK Platform.ShareParams: it
 * copies the non-empty text, title and link, then hands the "images" array to setSinglePicShare or
 * setMultiplePicShare, then maps "type" through setShareType. The three MiHoYo constants ignore
 * ShareParams and send a MysShareAction themselves, after checkMiHoYoPic has reduced the image
 * list. All image paths go through the same steps: base64 data is decoded to a file from
 * getDefaultPath, network URLs are passed on as they are, and local files go through
 * checkImageSize, which shrinks them with compress for the listed platforms. parseJson fills the
 * per-constant hashMap that getDevInfoMap exposes, and because enum constants are singletons those
 * entries persist between calls.
 */
package com.torvinor.module.share

import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.text.TextUtils

import cn.sharesdk.framework.Platform

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.utils.BitmapUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.ImageUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.myssdk.share.MysShareAction
import com.landaren.myssdk.share.bean.MysShareActionBean
import com.landaren.myssdk.share.utils.MysShareStatusListener

import java.io.File
import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

/**
 * platformName is the ShareSDK platform NAME for the ShareSDK constants and a literal string for
 * the three MiHoYo constants.
 */
enum class PlatformDevInfo(val platformName: String) {
    /**
     * Weibo receives the link only as url. It passes itself to the image helper, so local images
     * over 2 MB are compressed.
     */
    SinaWeibo(cn.sharesdk.sina.weibo.SinaWeibo.NAME) {
        @Throws(JSONException::class)
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            // optString returns an empty string for a missing key, so every field below is set
            // only when the request actually supplies it, and any earlier value in shareParams is
            // left alone otherwise.
            val content = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(content)) {
                shareParams.text = content
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            // Images are set before setShareType, so a missing "type" key throws only after the
            // image fields have been filled.
            setMultiplePicShare(shareParams, json, this)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            // Id is stored as a String and SortId as an Int, so hashMap has to hold Any. Keys read
            // by setField are written only when non-empty, so a key absent on a later call keeps
            // the value left by an earlier call.
            hashMap["Id"] = "1"
            hashMap["SortId"] = 1
            setField(json, "AppKey")
            setField(json, "AppSecret")
            setField(json, "ShareByAppClient")
            setField(json, "RedirectUrl")
        }
    },
    /**
     * QQ receives the same link both as titleUrl and as url.
     */
    QQ(cn.sharesdk.tencent.qq.QQ.NAME) {
        @Throws(JSONException::class)
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(content)) {
                shareParams.text = content
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.titleUrl = url
                shareParams.url = url
            }
            // Passing this makes a local image larger than 5 MB go through compress.
            setMultiplePicShare(shareParams, json, this)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "7"
            hashMap["SortId"] = 2
            setField(json, "AppId")
            setField(json, "AppKey")
            setField(json, "BypassApproval")
            setField(json, "ShareByAppClient")
        }
    },
    /**
     * Only the first entry of "images" is used, because the single-picture helper is called. Local
     * images over 10 MB are compressed.
     */
    Wechat(cn.sharesdk.wechat.friends.Wechat.NAME) {
        @Throws(JSONException::class)
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(content)) {
                shareParams.text = content
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            setSinglePicShare(shareParams, json, this)
            setShareType(shareParams, json)
        }

        // Besides the app credentials, this copies UserName, Path, WithShareTicket and
        // MiniprogramType when the JSON has them.
        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "4"
            hashMap["SortId"] = 3
            setField(json, "AppId")
            setField(json, "AppSecret")
            setField(json, "UserName")
            setField(json, "Path")
            setField(json, "BypassApproval")
            setField(json, "WithShareTicket")
            setField(json, "MiniprogramType")
        }
    },
    Twitter(cn.sharesdk.twitter.Twitter.NAME) {
        @Throws(JSONException::class)
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(content)) {
                shareParams.text = content
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            // Twitter's local images are compressed above 3 MB.
            setMultiplePicShare(shareParams, json, this)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "9"
            hashMap["SortId"] = 4
            setField(json, "ConsumerKey")
            setField(json, "ConsumerSecret")
            setField(json, "CallbackUrl")
            setField(json, "BypassApproval")
        }
    },
    /**
     * For KakaoStory, site is filled from content first and then replaced by title, so content
     * "hi" with title "News" ends with site "News", while an empty title leaves site as "hi".
     */
    KakaoStory(cn.sharesdk.kakao.story.KakaoStory.NAME) {
        @Throws(JSONException::class)
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(content)) {
                shareParams.text = content
                shareParams.site = content
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.site = title
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            // No platform is passed, so checkImageSize returns local paths unchanged with no size
            // limit.
            setSinglePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "34"
            hashMap["SortId"] = 5
            setField(json, "AppKey")
        }
    },
    /**
     * QZone uses the title for site as well, and puts the link into titleUrl, url and siteUrl.
     */
    QZone(cn.sharesdk.tencent.qzone.QZone.NAME) {
        @Throws(JSONException::class)
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(content)) {
                shareParams.text = content
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
                shareParams.site = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.titleUrl = url
                shareParams.url = url
                shareParams.siteUrl = url
            }
            // No platform is passed here either, so several images go into imageArray
            // uncompressed.
            setMultiplePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "3"
            hashMap["SortId"] = 6
            setField(json, "AppId")
            setField(json, "AppKey")
            setField(json, "BypassApproval")
        }
    },
    /**
     * Moments uses a single picture like Wechat and has the same 10 MB compression limit.
     */
    WechatMoments(cn.sharesdk.wechat.moments.WechatMoments.NAME) {
        @Throws(JSONException::class)
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(content)) {
                shareParams.text = content
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            setSinglePicShare(shareParams, json, this)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "5"
            hashMap["SortId"] = 7
            setField(json, "AppId")
            setField(json, "AppSecret")
            setField(json, "BypassApproval")
        }
    },
    /**
     * Facebook also copies content into hashtag and title into quote.
     */
    Facebook(cn.sharesdk.facebook.Facebook.NAME) {
        @Throws(JSONException::class)
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(content)) {
                shareParams.text = content
                shareParams.hashtag = content
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
                shareParams.quote = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }

            // Local images pass through unchanged because checkImageSize gets a null platform.
            setMultiplePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "8"
            hashMap["SortId"] = 8
            setField(json, "ConsumerKey")
            setField(json, "ConsumerSecret")
            setField(json, "RedirectUrl")
            setField(json, "ShareByAppClient")
        }
    },
    /**
     * Instagram uses only the first image, without compression.
     */
    Instagram(cn.sharesdk.instagram.Instagram.NAME) {
        @Throws(JSONException::class)
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(content)) {
                shareParams.text = content
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            setSinglePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

        // The Instagram config keys are ClientId, ClientSecret and RedirectUri, unlike the key
        // names the other constants use.
        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "28"
            hashMap["SortId"] = 9
            setField(json, "ClientId")
            setField(json, "ClientSecret")
            setField(json, "RedirectUri")
        }
    },
    WhatsApp(cn.sharesdk.whatsapp.WhatsApp.NAME) {
        @Throws(JSONException::class)
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(content)) {
                shareParams.text = content
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            setSinglePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

        // WhatsApp has no credentials to copy, so its map holds only Enable, Id and SortId.
        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "35"
            hashMap["SortId"] = 10
        }
    },
    FacebookMessenger(cn.sharesdk.facebookmessenger.FacebookMessenger.NAME) {
        @Throws(JSONException::class)
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(content)) {
                shareParams.text = content
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url
            }
            // Here the share type is set before the images. The two calls touch different fields,
            // so the order matters only when "type" is missing and getInt throws before any image
            // is set.
            setShareType(shareParams, json)
            setMultiplePicShare(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "39"
            hashMap["SortId"] = 11
            setField(json, "AppId")
        }
    },
    /**
     * The three MiHoYo constants leave the ShareParams override empty and do their work in the
     * callback overload.
     */
    MiHoYoMIX("MiHoYoMix") {
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {

        }

        // Builds a mixed post: text, one link and up to three images, sent to the chosen forum and
        // topics. The result reaches the caller through callback.
        override fun setPlatformShareParams(json: JSONObject, callback: MysShareStatusListener) {
            val urlTitle = json.optString("url_title")
            val content = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            val forum = json.optString("forum")
            val images = json.optString("images")
            val topics = json.optString("topics")

            // images and topics are JSON array strings that GsonUtils turns into lists.
            var imageList = GsonUtils.toList(images, String::class.java)
            // Once imageList is non-empty, paths is non-null, so the list is cut to at most three
            // entries, without the ones that failed.
            val paths = checkMiHoYoPic(imageList, this)
            // paths is null only when the list was empty, and then the empty list is sent as it
            // is.
            if (paths != null) {
                imageList = paths.filterNotNull().toMutableList()
            }
            MysShareAction(SDKConfig.getInstance().activity)
                .setShareType(MysShareActionBean.ShareType.MIX)
                .setTitle(title)
                .setContent(
                    MysShareActionBean.ContentBean().apply {
                        text = content
                        // Exactly one LinkBean is always attached, even when url and url_title are
                        // both empty strings.
                        linkBean = arrayListOf(
                            MysShareActionBean.LinkBean().apply {
                                linkUrl = url
                                linkContent = urlTitle
                            }
                        )
                        img = imageList
                    }
                )
                .setForumId(forum)
                .setTopicIds(GsonUtils.toList(topics, String::class.java))
                .share(callback)
        }

        override fun parseJson(json: JSONObject) {}
    },
    MIHOYOPIC("MiHoYoPic") {
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {

        }

        // Same flow as MiHoYoMIX, with ShareType.PIC and no link section.
        override fun setPlatformShareParams(json: JSONObject, callback: MysShareStatusListener) {
            val content = json.optString("content")
            val title = json.optString("title")
            val forum = json.optString("forum")
            val images = json.optString("images")
            val topics = json.optString("topics")

            var imageList = GsonUtils.toList(images, String::class.java)
            val paths = checkMiHoYoPic(imageList, this)
            if (paths != null) {
                imageList = paths.filterNotNull().toMutableList()
            }
            MysShareAction(SDKConfig.getInstance().activity)
                .setShareType(MysShareActionBean.ShareType.PIC)
                .setTitle(title)
                .setContent(
                    MysShareActionBean.ContentBean().apply {
                        text = content
                        img = imageList
                    }
                )
                .setForumId(forum)
                .setTopicIds(GsonUtils.toList(topics, String::class.java))
                .share(callback)
        }

        override fun parseJson(json: JSONObject) {}
    },
    MIHOYOCOMMENT("MiHoYoComment") {
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {

        }

        // A comment is attached to the post named by "post", with text and images but no title,
        // forum or topics.
        override fun setPlatformShareParams(json: JSONObject, callback: MysShareStatusListener) {
            val content = json.optString("content")
            val images = json.optString("images")
            val post = json.optString("post")

            var imageList = GsonUtils.toList(images, String::class.java)
            val paths = checkMiHoYoPic(imageList, this)
            if (paths != null) {
                imageList = paths.filterNotNull().toMutableList()
            }

            MysShareAction(SDKConfig.getInstance().activity)
                .setShareType(MysShareActionBean.ShareType.COMMENT)
                .setContent(
                    MysShareActionBean.ContentBean().apply {
                        text = content
                        img = imageList
                    }
                )
                .setPostId(post)
                .share(callback)
        }

        override fun parseJson(json: JSONObject) {}
    };

    /**
     * A no-op default, so calling this overload on a ShareSDK constant does nothing. Only the
     * three MiHoYo constants override it.
     */
    open fun setPlatformShareParams(json: JSONObject, callback: MysShareStatusListener) {}

    /**
     * Throws JSONException, through setShareType, when the request has no usable integer "type".
     */
    @Throws(JSONException::class)
    abstract fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject)

    /**
     * Each constant has its own map, which starts with Enable set to the string "true". parseJson
     * adds Id, SortId and the credential keys to it.
     */
    val hashMap = HashMap<String, Any>().apply {
        put("Enable", "true")
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller or by a later parseJson show
     * up in both places.
     */
    fun getDevInfoMap() = hashMap

    // BypassApproval
    // ShareByAppClient
    // Id
    // SortId
    // AppId
    // AppKey
    // AppSecret
    // RedirectUrl
    // Enable
    abstract fun parseJson(json: JSONObject)

    /**
     * optString also turns non-string values into text, so a JSON boolean true is stored as
     * "true". Empty or missing values are skipped.
     */
    fun setField(json: JSONObject, key: String) {
        val value = json.optString(key)
        if (!TextUtils.isEmpty(value)) {
            hashMap[key] = value
        }
    }

    fun isNetworkResource(content: String): Boolean {
        return !TextUtils.isEmpty(content) && (content.startsWith("http:") || content.startsWith("https:"))
    }

    /**
     * 是否为base64格式的图片
     */
    fun isFormatBase64Image(content: String?): Boolean {
        // A null input yields false, so the callers' decode branch is skipped.
        return content?.startsWith("data:image") ?: false
    }

    @Throws(JSONException::class)
    fun setShareType(shareParams: Platform.ShareParams, json: JSONObject) {
        // getInt throws if "type" is missing or not numeric. A value matching none of the three
        // constants leaves shareType unchanged.
        when (json.getInt("type")) {
            ShareConst.ShareType.TEXT -> {
                shareParams.shareType = Platform.SHARE_TEXT
            }

            ShareConst.ShareType.IMAGE -> {
                shareParams.shareType = Platform.SHARE_IMAGE
            }

            ShareConst.ShareType.WEB -> {
                shareParams.shareType = Platform.SHARE_WEBPAGE
            }
        }
    }

    /**
     * Builds a fixed name from the index and format, for example index 1 with "jpeg" gives
     * share_pic_1.jpeg. A later share with the same index therefore overwrites the earlier file.
     */
    private fun getDefaultPath(index: Int, format: String): String {
        val fileName = "share_pic_" + index + "." + format
        LogUtils.d("getDefaultPath fileName: $fileName")

        // The app-specific external files directory is used when external storage is mounted,
        // otherwise the internal files directory.
        val state = Environment.getExternalStorageState()
        val isMounted = TextUtils.equals(state, Environment.MEDIA_MOUNTED)
        return if (isMounted) {
            val file = SDKConfig.getInstance().activity.getExternalFilesDir(null)
            file?.absolutePath + "/" + fileName
        } else {
            val file = SDKConfig.getInstance().activity.filesDir
            file?.absolutePath + "/" + fileName
        }
    }

    @Throws(JSONException::class)
    fun setSinglePicShare(shareParams: Platform.ShareParams, json: JSONObject, platform: PlatformDevInfo? = null) {
        val images = json.optJSONArray("images")
        if (images != null && images.length() > 0) {
            var path = images.getString(0)
            if (isFormatBase64Image(path)) {
                val format = getBase64ImageFormat(path)
                // A null format falls back to "png" for the file extension.
                val newPath = getDefaultPath(0, format ?: "png")
                val convertFlag = BitmapUtils.decoderBase64File(path, newPath)
                // If decoding to a file fails, the base64 string is turned into a Bitmap for
                // imageData and no path or URL is set.
                if (!convertFlag) {
                    ComboLog.d("not support base 64 to local picture file")
                    shareParams.imageData = BitmapUtils.base64String2Bitmap(path)
                    return
                }
                path = newPath
            }
            if (isNetworkResource(path)) { // 网络图片
                shareParams.imageUrl = path
            } else { // 本地图片
                // Local paths go through checkImageSize, so platform decides whether the file may
                // be replaced by a smaller copy.
                shareParams.imagePath = checkImageSize(platform, path)
            }
        }
    }

    /**
     * 单张图片设置图片地址或路径，多张图片设置图片数组
     */
    @Throws(JSONException::class)
    fun setMultiplePicShare(shareParams: Platform.ShareParams, json: JSONObject, platform: PlatformDevInfo? = null) {
        val images = json.optJSONArray("images")
        if (images != null) {
            val size = images.length()
            if (size == 1) {
                var path = images.getString(0)
                if (isFormatBase64Image(path)) {
                    val format = getBase64ImageFormat(path)
                    val newPath = getDefaultPath(0, format ?: "png")
                    val convertFlag = BitmapUtils.decoderBase64File(path, newPath)
                    if (!convertFlag) {
                        ComboLog.d("not support base 64 to local picture file")
                        shareParams.imageData = BitmapUtils.base64String2Bitmap(path)
                        return
                    }
                    path = newPath
                }

                if (isNetworkResource(path)) {
                    shareParams.imageUrl = path
                } else {
                    shareParams.imagePath = checkImageSize(platform, path)
                }
            } else if (size > 1) {
                // The array has one slot per input entry. An entry whose base64 decode fails is
                // skipped and stays null, so inputs [a, bad, c] give [a, null, c].
                val multipleImages = arrayOfNulls<String>(size)
                for (i in 0 until images.length()) {
                    var path = images.getString(i)
                    if (isFormatBase64Image(path)) {
                        val format = getBase64ImageFormat(path)
                        val newPath = getDefaultPath(i, format ?: "format")
                        val convertFlag = BitmapUtils.decoderBase64File(path, newPath)
                        if (!convertFlag) {
                            ComboLog.d("not support base 64 to local picture file")
                            continue
                        }
                        path = newPath
                    }
                    if (!isNetworkResource(path)) { // 本地图片
                        path = checkImageSize(platform, path)
                    }
                    // Network URLs are stored unchanged, while local paths may be replaced by
                    // their compressed copies.
                    multipleImages[i] = path
                }
                shareParams.imageArray = multipleImages
            }
        }
    }

    fun checkMiHoYoPic(imageList: List<String>, platform: PlatformDevInfo? = null): Array<String?>? {
        var paths: Array<String?>? = null
        if (imageList.isNotEmpty()) {
            val maxCount = Math.min(imageList.size, 3) // 米游圈最多支持三张图片
            paths = arrayOfNulls(maxCount)
            for (i in 0 until  maxCount) {
                var path = imageList[i]
                if (isFormatBase64Image(path)) {
                    val format = getBase64ImageFormat(path)
                    val newPath = getDefaultPath(i, format ?: "format")
                    val convertFlag = BitmapUtils.decoderBase64File(path, newPath)
                    if (!convertFlag) {
                        ComboLog.d("not support base 64 to local picture file")
                        continue
                    }
                    path = newPath
                }
                if (!isNetworkResource(path)) { // 本地图片
                    val compressPath = checkImageSize(platform, path)
                    // checkImageSize returns either its input or a compressed path, so this is
                    // empty only when the list entry itself was an empty string.
                    if (compressPath == "") {
                        ComboLog.d("empty local picture file")
                        continue
                    }
                    path = Uri.fromFile(File(compressPath)).toString()
                }
                paths[i] = path
            }
        }
        return paths
    }

    /**
     * Only the eight listed platforms get compression. Null and every other constant get the path
     * back unchanged.
     */
    fun checkImageSize(platform: PlatformDevInfo? = null, imagePath: String): String {
        return when (platform) {
            Twitter -> compress(platform, imagePath)
            SinaWeibo -> compress(platform, imagePath)
            Wechat -> compress(platform, imagePath)
            WechatMoments -> compress(platform, imagePath)
            QQ -> compress(platform, imagePath)
            MiHoYoMIX -> compress(platform, imagePath)
            MIHOYOPIC -> compress(platform, imagePath)
            MIHOYOCOMMENT -> compress(platform, imagePath)
            else -> imagePath
        }
    }

    /**
     * 压缩图片
     *
     */
    private fun compress(platform: PlatformDevInfo?, imagePath: String): String {
        // 待支持平台的图片限制从这里修改，务必每个平台分支都写
        val limitSize = when (platform) {
            // compress is reached only from checkImageSize for these platforms, so the else branch
            // below does not run there.
            Twitter -> 3 * 1024 * 1024L // 3M
            SinaWeibo -> 2 * 1024 * 1024L // 2M
            MIHOYOPIC, MIHOYOCOMMENT, MiHoYoMIX -> 2 * 1024 * 1024L // 2M
            Wechat -> 10 * 1024 * 1024L // 10M
            WechatMoments -> 10 * 1024 * 1024L // 10M
            QQ -> 5 * 1024 * 1024L // 5M
            else -> 0L
        }

        val imageFile = File(imagePath)
        // Missing files, directories and files already within the limit are returned as they are.
        if (!imageFile.exists() || imageFile.isDirectory || imageFile.length() <= limitSize) {
            return imagePath
        }
        val fileName = imageFile.name

        val separateIndex = fileName.lastIndexOf(".")
        // A file name without a dot has no extension to rebuild, so the original is returned
        // uncompressed.
        if (separateIndex == -1) {
            return imagePath
        }
        val fileShortName = fileName.substring(0, separateIndex)
        val fileTrail = fileName.substring(separateIndex)

        // The copy sits next to the source, so photo.jpg becomes photo_compressed.jpg. Any old
        // copy is deleted first so the loop always writes a fresh file.
        val copyImageFile = File(imageFile.parent, "${fileShortName}_compressed$fileTrail")
        if (copyImageFile.exists()) {
            copyImageFile.delete()
        }

        // 循环压缩图片
        // 1、先对图片质量进行压缩；
        // 2、按比例，缩小图片的宽高
        // 3、特殊格式图片不能压缩质量，因此直接压缩图片宽高
        var quality = 100 // PNG 类型忽略
        var scale = 1.0
        // Each pass compresses from the original file again, not from the previous output. Quality
        // truncates through 70, 49, 34, 23, 16, 11 and 7. At 7 it drops to 10 or below, so
        // resolution halves from that pass on: 0.5, 0.25, and so on.
        while (!copyImageFile.exists() || copyImageFile.length() > limitSize) {
            LogUtils.d("Twitter file $imagePath, compressed to file ${copyImageFile.absolutePath}(${copyImageFile.length()})")
            val format = ImageUtils.getFormat(imagePath)
            quality = (quality * 0.7).toInt()
            // PNG skips quality reduction and halves resolution from the first pass, because the
            // quality value has no effect on that format.
            if (format == Bitmap.CompressFormat.PNG || quality <= 10) {
                scale /= 2
                ImageUtils.compressByResolution(imagePath, copyImageFile.absolutePath, scale)
            } else {
                ImageUtils.compressByQuality(imagePath, copyImageFile.absolutePath, quality)
            }
            // If an ImageUtils call left no output file, the loop stops and the uncompressed
            // original is returned.
            if (!copyImageFile.exists()) return imagePath
        }
        return copyImageFile.absolutePath
    }

    /**
     * 获取base64图片格式名称
     */
    fun getBase64ImageFormat(base64String: String): String? {
        // For "data:image/png;base64,AAAA" group 1 is "png". Because .* is greedy, the match runs
        // to the last semicolon in the string. No match returns an empty string, not null.
        val pattern = Pattern.compile("data:image/(.*);")
        val matcher = pattern.matcher(base64String)
        if (matcher.find()) {
            return matcher.group(1)
        }
        return ""
    }
}
