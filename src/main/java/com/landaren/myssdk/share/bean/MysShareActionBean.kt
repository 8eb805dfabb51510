package com.landaren.myssdk.share.bean

/**
 * What goes to the community app: Gson writes it to the clipboard, so the field names are what
 * the app reads.
 */
class MysShareActionBean {
    enum class ShareType { PIC, MIX, COMMENT }

    class ContentBean {
        var text: String = ""
        var img: List<String> = ArrayList()
        var linkBean: MutableList<LinkBean> = ArrayList()
    }

    class LinkBean {
        var linkUrl: String = ""
        var linkContent: String = ""
    }

    var shareType: ShareType? = null
    // a comment share sets no title
    var title: String? = ""
    var content: ContentBean = ContentBean()
    var postId: String = ""
    var forumId: String = ""
    var topicIds: List<String> = ArrayList()
    var packageName: String = ""
    @Transient
    var shouldError: Boolean = false
}
