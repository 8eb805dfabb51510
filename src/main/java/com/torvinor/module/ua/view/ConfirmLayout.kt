/*
 * Builds the confirm panel in code: a vertical card holding a centred message and, below it, a row
 * of two equal buttons. Every size comes from getPx, which scales a value from a 750-pixel design
 * to the screen's shorter side. Text colours come from the handler's gameResource map, with fixed
 * fallbacks. Backgrounds are images picked by type, and each button gets a pressed-state selector
 * only when the pressed image loads. The two buttons call onLeftClick and onRightClick on the
 * listener, and setFont runs last, after all views exist.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.module.ua.UserAgreementHandler
import com.torvinor.module.ua.constants.Icon
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.support.base.getFontParentPath
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools

class ConfirmLayout(
    context: Context,
    private val type: String?,
    private val listener: OnClickListener?
) :
    RelativeLayout(context) {
    /**
     * Sole entry of the font target list handed to Tools.applyFont in setFont.
     */
    private val CONTENT_ID = 10

    interface OnClickListener {
        fun onLeftClick()
        fun onRightClick()
    }

    /**
     * The card is 560 design pixels wide and centred; its children are added in order, title first
     * and then the button row.
     */
    init {
        layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LayoutParams(getPx(560), LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_IN_PARENT)
            }
            // If the background image for this type fails to load, the card keeps no background
            // instead of failing.
            DrawableUtils.getDrawable(context, Icon.path(type, "bg_two.9.png"))?.let { background = it }
            // There is no bottom padding, because the button row's bottom margin supplies that
            // space.
            setPadding(getPx(30), getPx(70), getPx(30), 0)
            addView(createTitle())
            addView(createTwoButton())
        }.also {
            addView(it)
        }
        // Runs after every child view exists, so applyFont can reach them all.
        setFont()
    }

    /**
     * The refuse-tips message, centred both as a child of the card and within its own lines.
     */
    private fun createTitle(): TextView {
        return WordWrapTextView(context).apply {
            text = UPTools.getString("user_agreement_refuse_tips")
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())

            layoutParams =
                LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_HORIZONTAL }
            gravity = Gravity.CENTER_HORIZONTAL


            // A non-empty confirmTitleColor entry is parsed by StringUtils.str2Hex; an absent or
            // empty entry falls back to the fixed colour.
            val resMap = UserAgreementHandler.getInstance().gameResource
            if (!TextUtils.isEmpty(resMap["confirmTitleColor"])) {
                setTextColor(StringUtils.str2Hex(resMap["confirmTitleColor"]).toInt())
            } else {
                setTextColor(-0xcccccd)
            }
        }
    }

    /**
     * Row 80 design pixels tall; the 60 top margin and 44 bottom margin separate it from the title
     * and from the card's bottom edge.
     */
    private fun createTwoButton(): LinearLayout {
        return LinearLayout(context).apply {
            layoutParams =
                LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(80)).apply {
                    topMargin = getPx(60)
                    bottomMargin = getPx(44)
                }
            addView(Button(context).apply {
                // On Lollipop and later, removing the state list animator drops the default button
                // elevation and press animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    stateListAnimator = null
                }
                layoutParams =
                    LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f).apply {
                        rightMargin = getPx(9)
                    }

                text = UPTools.getString("exit")


                val resMap = UserAgreementHandler.getInstance().gameResource
                if (!TextUtils.isEmpty(resMap["confirmExitColor"])) {
                    setTextColor(StringUtils.str2Hex(resMap["confirmExitColor"]).toInt())
                } else {
                    setTextColor(-0xff3c01)
                }
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat()
                )
                gravity = Gravity.CENTER
                // Fall back to the plain frame when the pressed state image is missing
                val pressedDrawable = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame_pressed.9.png")
                val normalDrawable = DrawableUtils.getNineDrawable(context, Icon.path(type, "btn_frame.9.png"))
                // When the pressed image loads, the background becomes a selector of normal and
                // pressed frames.
                background = if (pressedDrawable != null) {
                    DrawableUtils.newSelector(normalDrawable, pressedDrawable)
                } else {
                    normalDrawable
                }
                setOnClickListener {
                    listener?.onLeftClick()
                }
            })
            // The right button reads "re_read", uses confirmRereadColor with its own fallback, and
            // calls onRightClick.
            addView(Button(context).apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    stateListAnimator = null
                }
                layoutParams =
                    LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f).apply {
                        leftMargin = getPx(9)
                    }

                val resMap = UserAgreementHandler.getInstance().gameResource
                if (!TextUtils.isEmpty(resMap["confirmRereadColor"])) {
                    setTextColor(StringUtils.str2Hex(resMap["confirmRereadColor"]).toInt())
                } else {
                    setTextColor(-0x1)
                }
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat()
                )
                gravity = Gravity.CENTER
                val pressedDrawable = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_pressed.9.png")
                var drawable = DrawableUtils.getNineDrawable(context, Icon.path(type, "btn.9.png"))
                // When biz equals "bh3_cn", the type-based image is replaced by the common btn_two
                // image.
                if (UserAgreementHandler.getInstance().biz == "bh3_cn") {
                    drawable = DrawableUtils.getNineDrawable(
                        context, "sdk/image/common/btn_two.9.png"
                    )
                }
                background = if (pressedDrawable != null) {
                    DrawableUtils.newSelector(drawable, pressedDrawable)
                } else {
                    drawable
                }
                setOnClickListener {
                    listener?.onRightClick()
                }
                text = UPTools.getString("re_read")
            })
        }
    }


    /**
     * Scales a design value to the device, e.g. 560 on a 1080×2340 screen gives 560 / 750 × 1080 =
     * 806.4, truncated to 806.
     */
    private fun getPx(px: Int): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay = windowManager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        //  getRealMetrics  包括虚拟按键   getMetrics 不包括
        defaultDisplay.getRealMetrics(displayMetrics)

        // Using the shorter side gives the same size in portrait and landscape.
        return (px / 750f * Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)).toInt()
    }

    /**
     * Loads the font file named after the handler's language from the font folder, then applies
     * it. Any exception is only logged, and the default font stays.
     */
    private fun setFont() {
        try {
            val fontList = listOf(CONTENT_ID)
            val fontPath: String = context.getFontParentPath() + UserAgreementHandler.getInstance().language + ".ttf"
            val typeface = Tools.createTypeface(context, context.getFontParentPath() + UserAgreementHandler.getInstance().language + ".ttf")
            Tools.applyFont(this, fontPath, typeface, fontList)
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }
}
