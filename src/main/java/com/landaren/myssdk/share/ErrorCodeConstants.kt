/*
 * Gathers the integer codes passed to share error callbacks, plus the intent key under which a
 * code travels. Known failures use codes from -100 to -111, and -1 means unknown. MysShareAction
 * sends -100 when no app handles its scheme, and -111 when a comment share has a blank postId.
 * Listeners get only the number.
 */
package com.landaren.myssdk.share

/**
 * @desc Messages for error callbacks ,不同的errorCode 会回调当前常量，用于执行不同异常的操作操作。
 */
object ErrorCodeConstants {

    /*** 错误信息传输 */
    const val SHARE_ERROR_CODE_INTENT_KEY = "share_error_code_intent_key";

    /*** 未知错误 */
    const val SHARE_ERROR_UNKNOW_ERROR = -1;

    /*** 未安装米游社 */
    const val SHARE_ERROR_CODE_NO_INSTALL_MYS: Int = -100

    /**
     * The codes from -100 to -111 leave no gaps, and -102 and -103 are declared out of order. A
     * new code must take an unused value so listeners can still tell failures apart.
     */
    const val SHARE_ERROR_CODE_CLIPBOARD_NULL: Int = -101

    /*** 分享时请求固定版块topic接口失败 */
    const val SHARE_ERROR_CODE_REQUEST_TOPICS_ERROR: Int = -103

    /*** 分享时请求版块合集接口失败 */
    const val SHARE_ERROR_CODE_REQUEST_FORUM_ERROR: Int = -102

    /*** 传入的localImg为空字符串 */
    const val SHARE_ERROR_CODE_LOCAL_IMG_PATH_ERROR: Int = -104

    const val SHARE_ERROR_CODE_IMG_BYTE_ERROR: Int = -105

    const val SHARE_ERROR_CODE_UPLOAD_IMG_ERROR: Int = -106

    const val SHARE_ERROR_CODE_SETUP_PIC_VO_ERROR: Int = -107

    const val SHARE_ERROR_CODE_CLIPBOARD_HANDLE_ERROR: Int = -108

    /*** 提示用户没有登录 */
    const val SHARE_ERROR_CODE_USER_NOT_LOGIN: Int = -109;

    /*** 用户没有对应授权 */
    const val SHARE_ERROR_CODE_USER_NOT_STORAGE_PERMISSION: Int = -110;

    /*** 用户未传入postId，或者postid为空白的字符串 */
    const val SHARE_ERROR_CODE_FORUM_ID_BLANK_PERMISSION: Int = -111;

}
