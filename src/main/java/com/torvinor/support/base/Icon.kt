/*
 * Builds relative asset paths for the SDK's shared images, all under the sdk/image/common/ prefix.
 * getIcon prepends BASE to any name at run time, while the constants below are the same
 * concatenation done at compile time. Names ending in .9.png follow Android's nine-patch naming.
 */
package com.torvinor.support.base

object Icon {
    /**
     * No separator is added, so getIcon("bg.png") yields "sdk/image/common/bg.png", and a name
     * with a leading slash would produce a double slash.
     */
    fun getIcon(
        subName: String
    ) = "$BASE$subName"

    /**
     * Bare file names without the prefix, for passing through getIcon. They are plain .png names,
     * so getIcon(Ext.BTN) gives "sdk/image/common/btn.png", whereas the constant BTN is the
     * nine-patch "sdk/image/common/btn.9.png".
     */
    object Ext {
        val BG = "bg.png"
        val BTN = "btn.png"
        val INPUT_BG = "input_bg.png"
        val TIPS_BG = "tips_bg.png"
    }

    /**
     * Every constant below and every getIcon result is built from this prefix, so changing it
     * moves them all, and it must keep its trailing slash.
     */
    const val BASE = "sdk/image/common/"
    const val ACCOUNT = "${BASE}account.png"
    const val TITLE = "${BASE}logo.png"
    const val GUEST = "${BASE}guest.png"
    const val CLOSE = "${BASE}close.png"
    const val CLEAR = "${BASE}clear.png"
    const val BACK = "${BASE}back.png"
    const val SELECT_BG = "${BASE}select_bg.9.png"
    const val BG = "${BASE}bg.9.png"
    const val BG_TWO = "${BASE}bg_two.9.png"
    const val BTN = "${BASE}btn.9.png"
    const val BTN_PRESSED = "${BASE}btn_pressed.9.png"
    const val BTN_TWO = "${BASE}btn_two.9.png"
    const val BTN_TWO_PRESSED = "${BASE}btn_two_pressed.9.png"
    const val UA_UNSELECTED = "${BASE}unselected.png"
    const val UA_SELECTED = "${BASE}selected.png"
    const val EYES_OPEN = "${BASE}eyes_open.png"
    const val EYES_CLOSE = "${BASE}eyes_close.png"
    const val INPUT_BG = "${BASE}input_bg.9.png"
    const val TIPS = "${BASE}tips.png"
    const val SELECT_DOWN = "${BASE}select_down.png"
    const val SELECT_UP = "${BASE}select_up.png"
    const val SELECT_PHONE = "${BASE}select_phone.png"
    const val SELECT_GUEST = "${BASE}select_guest.png"
    const val SELECT_EMAIL = "${BASE}select_email.png"
    const val CLOSE_GRAY = "${BASE}close_gray.png"
    const val BTN_UNCLICK = "${BASE}btn_unclick.9.png"
    const val BTN_UNCLICK_2 = "${BASE}btn_unclick2.9.png"
    const val SELECT_TIME = "${BASE}select_time.png"
    const val BTN_FRAME = "${BASE}btn_frame.9.png"
    const val BTN_FRAME_PRESSED = "${BASE}btn_frame_pressed.9.png"

    /**
     * These _2 variants are separate images from UA_SELECTED and UA_UNSELECTED, which point at
     * selected.png and unselected.png.
     */
    const val UNSELECTED_2 = "${BASE}unselected_2.png"
    const val SELECTED_2 = "${BASE}selected_2.png"

    const val PAY_TIME_OUT = "${BASE}pay_time_out.png"
    const val PAY_SELECTED = "${BASE}pay_selected.png"
    const val PAY_UNSELECTED = "${BASE}pay_unselected.png"
    const val PAY_FAILED = "${BASE}pay_failed.png"
    const val PAY_QUESTION = "${BASE}pay_question.png"
    const val PAY_LOADING = "${BASE}pay_loading.png"
    const val PAY_BTN_LOADING = "${BASE}pay_btn_loading.png"
    const val PAY_SUCCESS = "${BASE}pay_success.png"

    const val WECHAT_GREEN_BG = "${BASE}wechat_green_bg.png"
    const val WECHAT_WHITE_BG = "${BASE}wechat_white_bg.png"
    const val ALIPAY_BLUE_BG = "${BASE}alipay_blue_bg.png"
    const val ALIPAY_WHITE_BG = "${BASE}alipay_white_bg.png"
    const val HUA_BEI_BLUE_BG = "${BASE}huabei_blue_bg.png"
    const val HUA_BEI_WHITE_BG = "${BASE}huabei_white_bg.png"
    const val ALIPAY_RECOMMEND = "${BASE}alipay_recommend.png"

    const val WEB_BACK = "${BASE}web_back.png"//返回按钮
    const val WEB_BACK_PRESSED = "${BASE}web_back_pressed.png"//返回按钮点击效果
    const val WEB_CLOSE = "${BASE}web_close.png"//关闭按钮
    const val WEB_CLOSE_PRESSED = "${BASE}web_close_pressed.png"//关闭按钮点击效果

    const val AUTO_LOGIN_LOADING = "${BASE}auto_login_loading.png"//自动登录loading图标
    const val NOTICE_PIC_CLOSE = "${BASE}notice_pic_close.png"//海报公告关闭按钮

    const val WEB_NETWORK_ERROR = "${BASE}h5_network_error.png"//h5网络连接失败
}
