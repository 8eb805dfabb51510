/*
 * Full-screen, transparent activity that shows the agreement layout built from intent extras. Link
 * taps in the layout open WebActivity for the chosen agreement. Accept or refuse is reported to
 * UserAgreementHandler before the activity finishes. The activity registers itself as
 * UserAgreementHandler.showActivity on create and clears that on destroy. The isNormalFinish flag
 * marks an explicit choice, and if the activity is destroyed without one, onDestroy reports a
 * refusal.
 */
package com.torvinor.module.ua

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.torvinor.module.ua.constants.AgreementConst
import com.torvinor.module.ua.view.ConfirmDialog
import com.torvinor.module.ua.view.UserAgreementLayout
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StatusBarUtils
import com.landaRen.support.utils.Tools

/**
 * UserAgreementActivity, 用戶協議屏顯示界面
 */
class UserAgreementActivity : Activity() {

    /**
     * Created in onCreate from the intent extras and used as the whole content view.
     */
    var mLayout : UserAgreementLayout? = null
    /**
     * Read from "is_on_launch", defaulting to true when the extra is absent, and passed to every
     * accept or refuse report.
     */
    var onLaunch : Boolean = false
    /**
     * Set just before finish() on accept or confirmed refuse, so onDestroy does not report a
     * second refusal.
     */
    var isNormalFinish = false
    /**
     * Identifies the requesting module and function so the handler can address its reply; empty
     * string when the extra is missing.
     */
    var moduleName = ""
    var funcName = ""


    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered first, before any setup, and cleared again in onDestroy.
        UserAgreementHandler.instance.showActivity = this
        // The theme must be set before super.onCreate for Android to apply it.
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // requestWindowFeature must run before setContentView below, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setWindowAnimations(android.R.style.Animation_Dialog)
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        // The height comes from ScreenUtils instead of MATCH_PARENT.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(this))

        // Touches that reach the decor view hide the soft keyboard and are consumed by returning
        // true.
        window.decorView.setOnTouchListener { _, _ ->
            Tools.hideKeyboard(this)
            true
        }

        StatusBarUtils.setTransparent(this)
        onLaunch = intent.getBooleanExtra("is_on_launch", true)
        val type = intent.getStringExtra("type")
        moduleName = intent.getStringExtra("source_module_name") ?: ""
        // The extra key is spelled "source_fuc_name" and must match whatever the sender puts in
        // the intent.
        funcName = intent.getStringExtra("source_fuc_name") ?: ""
        val reasonShowAdAgreement = intent.getStringExtra("reason_show_ad_agreement")
        val urlAdAgreement = intent.getStringExtra("url_ad_agreement")
        val titleAdAgreement = intent.getStringExtra("title_ad_agreement")
        val majorUpdate = intent.getBooleanExtra("update_major", false)
        mLayout = UserAgreementLayout(
            this,
            type,
            majorUpdate,
            reasonShowAdAgreement,
            titleAdAgreement
        )
        setContentView(mLayout)
        // Each agreement link opens WebActivity with an agreement_type extra, and only the ad
        // agreement also carries its URL.
        mLayout?.setActionListener(object : UserAgreementLayout.ActionListener {
            @SuppressLint("SwitchIntDef")
            override fun toUserAgreement() {
                val intent = Intent(this@UserAgreementActivity, WebActivity::class.java)
                intent.putExtra("agreement_type", AgreementConst.AgreementType.USER_AGREEMENT)
                startActivity(intent)
            }

            @SuppressLint("SwitchIntDef")
            override fun toPrivateAgreement() {
                val intent = Intent(this@UserAgreementActivity, WebActivity::class.java)
                intent.putExtra("agreement_type", AgreementConst.AgreementType.PRIVATE_AGREEMENT)
                startActivity(intent)
            }

            override fun toADAgreement() {
                val intent = Intent(this@UserAgreementActivity, WebActivity::class.java)
                intent.putExtra("agreement_type", AgreementConst.AgreementType.AD_AGREEMENT)
                intent.putExtra("url_ad_agreement", urlAdAgreement)
                startActivity(intent)
            }

            override fun onRefuse() {
                // Declared nullable before construction so the right-button callback can refer to
                // the dialog in order to dismiss it.
                var dialog: ConfirmDialog? = null
                dialog = ConfirmDialog(
                    this@UserAgreementActivity, type, object : ConfirmDialog.OnClickListener {
                        override fun onLeftClick() {
                            // The left button confirms the refusal: it reports to the handler,
                            // then marks a normal finish so onDestroy stays silent.
                            UserAgreementHandler.instance.onRefuse(onLaunch,moduleName, funcName)
                            isNormalFinish = true
                            finish()
                        }

                        override fun onRightClick() {
                            // The right button only closes the dialog and leaves the agreement
                            // screen open.
                            dialog?.dismiss()
                        }
                    })
                // Touching outside the dialog cannot dismiss it, so the user must pick one of the
                // two buttons.
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }

            override fun onAccept(needRecordADState: Boolean, adState: Boolean) {
                // The ad-state values from the layout are forwarded unchanged together with the
                // caller identity.
                UserAgreementHandler.instance.onAccept(needRecordADState, adState, onLaunch, moduleName, funcName)
                isNormalFinish = true
                finish()
            }
        })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19. The flags are re-applied on every
        // focus gain, for example after the confirm dialog closes.
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN or  // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /**
     * Back presses are swallowed, so the screen closes only through accept or refuse.
     */
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        super.onDestroy()
        UserAgreementHandler.instance.showActivity = null
        // A destroy without an explicit choice, such as the system finishing the activity, counts
        // as a refusal.
        if (!isNormalFinish) {
            UserAgreementHandler.instance.onRefuse(onLaunch,moduleName, funcName)
        }
    }
}
