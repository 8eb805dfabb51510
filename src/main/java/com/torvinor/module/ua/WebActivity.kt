/*
 * Full-screen activity that shows a single agreement in an ExWebView. The ad agreement loads a URL
 * passed in the intent. The other types load a URL from H.getAgreementUrl, built from the appid,
 * language, channelId and biz held by UserAgreementHandler, with fallbacks for any that are null.
 * The theme is chosen before super.onCreate, and immersive system-UI flags are re-applied on every
 * focus change.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.torvinor.module.ua.constants.H
import com.torvinor.module.ua.constants.AgreementConst
import com.torvinor.module.ua.view.ExWebView
import com.landaRen.support.utils.LiuHaiScreenUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StatusBarUtils
import com.landaRen.support.utils.Tools

class WebActivity : Activity() {

    /**
     * Never reassigned, so loadTheme always compares the dialog_style extra against false.
     */
    private var isFullScreen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        loadTheme()
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setWindowAnimations(android.R.style.Animation_Dialog)
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )

        window.decorView.setOnTouchListener { _, _ ->
            Tools.hideKeyboard(this)
            true
        }

        StatusBarUtils.setTransparent(this)

        // 1: user agreement, 2: privacy agreement, 3: ad agreement
        val type = intent.getIntExtra("agreement_type", AgreementConst.AgreementType.USER_AGREEMENT)
        val exWebView = ExWebView(this, "")
        setContentView(exWebView)
        LogUtils.d("mWebView:" + exWebView.parent)
        // Used only when the handler has no language set: "en" when H.isOS, otherwise "zh-cn".
        val defaultLanguage = if (H.isOS) { "en" } else { "zh-cn" }
        if (type == AgreementConst.AgreementType.AD_AGREEMENT) {
            // A missing URL extra falls back to an empty string.
            exWebView.webView.loadUrl(intent.getStringExtra("url_ad_agreement") ?: "")
        } else {
            // Null handler fields fall back to "" for appid and biz, defaultLanguage for language
            // and "0.0.0" for channelId.
            exWebView.webView.loadUrl(H.getAgreementUrl(
                type,
                UserAgreementHandler.instance.appid  ?: "",
                UserAgreementHandler.instance.language ?: defaultLanguage,
                    UserAgreementHandler.instance.channelId ?: "0.0.0",
                    UserAgreementHandler.instance.biz ?: ""
            ))
        }
        LiuHaiScreenUtils.deal(this,true)
    }

    private fun loadTheme() {
        // With dialog_style true or absent (default true), false != true picks
        // Theme_NoTitleBar_Fullscreen; only an explicit false picks the DeviceDefault theme.
        if (intent != null && isFullScreen != intent.getBooleanExtra("dialog_style", true)) {
            setTheme(android.R.style.Theme_NoTitleBar_Fullscreen)
        } else {
            setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        }
    }

    /**
     * Unlike UserAgreementActivity, the flags are set on every focus change, gained or lost, and
     * with no API level check.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

}
