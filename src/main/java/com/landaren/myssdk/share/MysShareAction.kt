/*
 * Builds a share request through chained setters, then hands it to another app through the
 * clipboard and a custom URL scheme. share() registers the listener and runs handleLimit to trim
 * text and cap topics, images and links. It then runs processImgInfo, which copies local images
 * into a cache folder, and stops if the bean was flagged as an error. Otherwise it writes the bean
 * as JSON to the clipboard and opens the scheme. If nothing handles the scheme, it reports -100
 * and opens a web page instead. All setters must be called before share(), which reads the bean as
 * it stands.
 */
package com.landaren.myssdk.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.google.gson.Gson
import com.landaren.myssdk.share.bean.MysShareActionBean
import com.landaren.myssdk.share.utils.ClipboardHelper
import com.landaren.myssdk.share.utils.FileUtils
import com.landaren.myssdk.share.utils.LogUtils
import com.landaren.myssdk.share.utils.MysShareStatusListener
import com.landaren.myssdk.share.utils.ShareListenerWrapper
import java.io.File
import java.net.URI

class MysShareAction(activity: Activity) {
    private var mActivity: Activity? = null
    private var mMysShareStatusListener: MysShareStatusListener? = null
    /**
     * share() edits this one bean in place, so every call on the same instance works on data
     * already trimmed by an earlier call.
     */
    private var mysShareActionBean: MysShareActionBean = MysShareActionBean()
    private var mIsDebug = false
    /**
     * Remaining byte budget for local images. It is reset to the full limit at the start of each
     * filterImgSize pass.
     */
    private var freeImgSize: Long = 0
    companion object {
        /**
         * Read once, when the companion object is first used. All local images are copied under
         * this external-storage folder.
         */
        val TEMP_IMG_DIR =
            Environment.getExternalStorageDirectory().absolutePath + "/share_cache/"
        /**
         * 10 * 1024 * 1024 = 10485760 bytes, the total allowed for all local images together.
         */
        const val PIC_MAX_SIZE_TOTAL_BYTE: Long = 10 * 1024 * 1024
    }

    init {
        mActivity = activity
        val packageName: String = activity.packageName
        // The package name always comes from the activity passed in, because its setter is
        // private.
        setPackageName(packageName)
    }

    fun setIsDebug(debug: Boolean) {
        this.mIsDebug = debug
        // LogUtils only learns the debug flag here, so this must be called before share() for the
        // share's logs to follow it.
        LogUtils.init(mIsDebug)
    }

    fun setShareType(shareType: MysShareActionBean.ShareType): MysShareAction {
        mysShareActionBean.shareType = shareType
        return this
    }

    fun setTitle(title: String): MysShareAction {
        mysShareActionBean.title = title
        return this
    }

    fun setContent(content: MysShareActionBean.ContentBean): MysShareAction {
        mysShareActionBean.content = content
        return this
    }

    /**
     * 评论分享使用必传
     */
    fun setPostId(postId: String): MysShareAction {
        mysShareActionBean.postId = postId
        return this
    }

    fun setForumId(forumId: String): MysShareAction {
        mysShareActionBean.forumId = forumId
        return this
    }

    fun setTopicIds(list: List<String>): MysShareAction {
        mysShareActionBean.topicIds = list
        return this
    }

    private fun setPackageName(packageName: String): MysShareAction {
        mysShareActionBean.packageName = packageName
        return this
    }

    fun share(mysShareStatusListener: MysShareStatusListener) {
        // The listener goes into a shared list only once, checked by equals. It is also kept in
        // this instance so this request's callbacks reach it.
        if (ShareListenerWrapper.mysShareStatusListenerList.indexOf(mysShareStatusListener) == -1) {
            ShareListenerWrapper.mysShareStatusListenerList.add(mysShareStatusListener)
        }
        mMysShareStatusListener = mysShareStatusListener
        // handleLimit runs first so that processImgInfo only copies the images that passed the
        // size filter and the limit of three.
        mysShareActionBean = handleLimit(mysShareActionBean)

        mysShareActionBean = processImgInfo(mysShareActionBean)

        // shouldError is set only by handleLimit's comment path, after that path has already sent
        // onShareStart and onShareError.
        if (mysShareActionBean.shouldError) {
            return
        }

        LogUtils.d("share data -> " + Gson().toJson(mysShareActionBean))
        // The serialized bean goes on the clipboard before the scheme is opened. It is the only
        // data passed on, because the intent carries no extras.
        ClipboardHelper.saveToClipboard(
            mActivity!!.applicationContext,
            Gson().toJson(mysShareActionBean)
        )
        openMiHoYoAppByScheme("mihoyobbs://sharesdk")
    }

    /**
     * 限制传入的文本字数等限制
     */
    private fun handleLimit(mysShareActionBean: MysShareActionBean): MysShareActionBean {
        // The title must be non-null here, or !! throws. It is trimmed, then cut to its first 30
        // characters, so a 40-character title keeps characters 0 to 29.
        mysShareActionBean.title = mysShareActionBean.title!!.trim()
        if (mysShareActionBean.title!!.length > 30) {
            mysShareActionBean.title =
                mysShareActionBean.title!!.substring(0, 30)
        }
        // Text limits depend on the share type: 500 characters for PIC, 10000 for MIX and 1000 for
        // COMMENT. Other types leave the text untouched, not even trimmed.
        if (mysShareActionBean.shareType == MysShareActionBean.ShareType.PIC) {
            mysShareActionBean.content.text = mysShareActionBean.content.text.trim()
            if (mysShareActionBean.content.text.length > 500) {
                mysShareActionBean.content.text =
                    mysShareActionBean.content.text.substring(
                        0,
                        500
                    )
            }
        } else if (mysShareActionBean.shareType == MysShareActionBean.ShareType.MIX) {
            mysShareActionBean.content.text = mysShareActionBean.content.text.trim()
            if (mysShareActionBean.content.text.length > 10000) {
                mysShareActionBean.content.text = mysShareActionBean.content.text.substring(
                    0,
                    10000
                )
            }
        } else if (mysShareActionBean.shareType == MysShareActionBean.ShareType.COMMENT) {
            mysShareActionBean.content.text = mysShareActionBean.content.text.trim()
            if (mysShareActionBean.content.text.length > 1000) {
                mysShareActionBean.content.text = mysShareActionBean.content.text.substring(
                    0,
                    1000
                )
            }
            // A blank postId stops processing at once. The topic, image and link limits below are
            // skipped and the bean comes back flagged as an error.
            if (mysShareActionBean.postId.isBlank()) {
                mMysShareStatusListener?.onShareStart()
                mMysShareStatusListener?.onShareError(ErrorCodeConstants.SHARE_ERROR_CODE_FORUM_ID_BLANK_PERMISSION)
                mysShareActionBean.shouldError = true
                return mysShareActionBean
            }
        }
        // The size filter runs before the limit of three, so that limit counts only the images
        // that survived it.
        mysShareActionBean.content.img = filterImgSize(mysShareActionBean.content.img)

        if (mysShareActionBean.topicIds.size > 3) {
            LogUtils.d("话题数量超过3个，截取前三个")
            mysShareActionBean.topicIds =
                mysShareActionBean.topicIds.subList(0, 3)
        }

        if (mysShareActionBean.content.img.size > 3) {
            LogUtils.d("图片数量超过3个，截取前三个")
            mysShareActionBean.content.img =
                mysShareActionBean.content.img.subList(0, 3)
        }

        // A link with blank text but a URL uses the URL as its text. That text is cut to 15
        // characters later, after the limit of two.
        for (linkBean in mysShareActionBean.content.linkBean) {
            if (linkBean.linkContent.isBlank() && !linkBean.linkUrl.isBlank()) {
                linkBean.linkContent = linkBean.linkUrl;
            }

            if (linkBean.linkUrl.length > 1000) {
                linkBean.linkUrl =
                    linkBean.linkUrl.substring(0, 1000)
            }
        }

        // Links whose URL is blank are collected first and removed afterwards, so the list is not
        // changed while it is being looped over.
        val removeList = ArrayList<MysShareActionBean.LinkBean>()
        for (linkBean in mysShareActionBean.content.linkBean) {
            if (linkBean.linkUrl.isBlank()) {
                removeList.add(linkBean)
            }
        }
        mysShareActionBean.content.linkBean.removeAll(removeList)

        // The limit of two applies only after blank links are removed. For example, links [blank,
        // a, b, c] become [a, b].
        if (mysShareActionBean.content.linkBean.size > 2) {
            LogUtils.d("链接数量超过2个，截取前两个")
            mysShareActionBean.content.linkBean =
                mysShareActionBean.content.linkBean.subList(
                    0,
                    2
                )
        }


        for (linkBean in mysShareActionBean.content.linkBean) {
            if (linkBean.linkContent.length > 15) {
                LogUtils.d("链接文字长度大于15个，截取前15字")
                linkBean.linkContent =
                    linkBean.linkContent.substring(0, 15)
            }

        }

        return mysShareActionBean

    }

    //先过滤本地图片大小
    private fun filterImgSize(imgList: List<String>): List<String> {
        val filterImgList = ArrayList<String>()
        // Example: with images of 6 MB and then 5 MB, the first (6291456 < 10485760) is kept and
        // leaves 4194304 bytes. The second (5242880) is then dropped. A file exactly equal to the
        // remaining budget is also dropped, because the test is strictly less-than.
        freeImgSize = PIC_MAX_SIZE_TOTAL_BYTE
        for (img in imgList) {
            if (!img.startsWith("file://")) {
                filterImgList.add(img)
                continue
            }

            val uri = URI.create(img)
            val path = uri.path

            val file = File(path)
            if (file.exists() && file.isFile) {
                if (file.length() < freeImgSize) {
                    filterImgList.add(img)
                    freeImgSize -= file.length()
                }
            }
        }

        return filterImgList
    }

    private fun processImgInfo(mysShareActionBean: MysShareActionBean): MysShareActionBean {
        val shareImageList = ArrayList<String>()
        // The index from withIndex names each copy, so the images become temp_share_0.png,
        // temp_share_1.png and so on, in list order.
        for ((index, img) in mysShareActionBean.content.img.withIndex()) {
            when {
                img.startsWith("http:") || img.startsWith("https:") -> {
                    shareImageList.add(img)
                }
                img.startsWith("file:") -> {
                    //本地图片复制到缓存目录
                    val uri = URI.create(img)
                    val path = uri.path
                    // Each share overwrites the same cache names, and every copy gets a .png name
                    // whatever its original format.
                    FileUtils.copyFile(File(path), TEMP_IMG_DIR, "temp_share_${index}.png")
                    // If pathToUriStr returns null, an empty string takes that image's place in
                    // the list.
                    val cacheUri = FileUtils.pathToUriStr(TEMP_IMG_DIR, "temp_share_${index}.png") ?: ""
                    shareImageList.add(cacheUri)
                }
                else -> {
                    // Entries that are neither http(s) nor file URIs are passed through unchanged.
                    shareImageList.add(img)
                }
            }
        }
        mysShareActionBean.content.img = shareImageList
        LogUtils.d("kkkkkkkk","processImgInfo imglist : "+mysShareActionBean.content.img)

        return mysShareActionBean
    }

    //打开米游社并且分享
    private fun openMiHoYoAppByScheme(path: String) {
        val uri = Uri.parse(path)
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK. It
            // clears any task already open for the target before launching it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        // resolveActivity returns null when no installed activity handles the scheme. In that case
        // the listener gets onShareStart and then onShareError with -100, and a web page opens
        // instead.
        if (intent.resolveActivity(mActivity!!.packageManager) != null) {
            mActivity?.startActivity(intent)
            mMysShareStatusListener?.onShareStart()

        } else {
            mMysShareStatusListener?.onShareStart()
            mMysShareStatusListener?.onShareError(ErrorCodeConstants.SHARE_ERROR_CODE_NO_INSTALL_MYS)
            val uri = Uri.parse("https://bbs.example/")
            mActivity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
