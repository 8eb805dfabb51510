/*
 * Alert dialog that shows a ConfirmLayout and passes its two button clicks on to the caller's
 * listener. On creation it makes the window transparent and fixes its width at 560 design pixels.
 * It also hides the system bars before setting the layout as content.
 */
package com.torvinor.module.ua.view

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.landaRen.support.utils.ScreenUtils

class ConfirmDialog(
    context: Context,
    type: String?,
    listener: OnClickListener?
) : AlertDialog(context) {

    interface OnClickListener {
        fun onLeftClick()

        fun onRightClick()
    }

    /**
     * Built with the dialog, so the layout exists before onCreate. A null listener makes both
     * buttons do nothing.
     */
    private val mLayout = ConfirmLayout(context, type, object : ConfirmLayout.OnClickListener {
        override fun onLeftClick() {
            listener?.onLeftClick()
        }

        override fun onRightClick() {
            listener?.onRightClick()
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent window background lets the layout's own nine-patch background show without
        // a default frame around it.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        window!!.setWindowAnimations(android.R.style.Animation_Dialog)
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The width is scaled from a 560-pixel design value; the height follows the content.
        window!!.setLayout(
            ScreenUtils.getDesignPx(context, 560f),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        val decorView = window!!.decorView
        // Hides the status and navigation bars and lays the content out behind them, so the dialog
        // keeps the full-screen look.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
        // The content is set last, after every window setting is in place.
        setContentView(mLayout)
    }
}
