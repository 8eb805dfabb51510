/*
 * Builds the user-agreement consent dialog as a RelativeLayout: a centered vertical card with a
 * title, scrollable tips, agreement link rows and refuse/accept buttons, all sized by getPx
 * against a 750-unit design width. The constructor stores its arguments and then builds the whole
 * tree in createView, so every field that createView reads must already be set.
 * UserAgreementHandler.isNewVerUserAgreement() is queried throughout and switches between two
 * layouts. The old layout has plain link texts and an always-enabled accept button. The new one
 * adds tick boxes whose shared selection state is kept in step by onClick, checkAllState and
 * checkAgreeButtonState. Button and link taps are forwarded to the ActionListener registered
 * through setActionListener.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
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
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.ToastUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.FlowLayout

/**
 * Acts as its own click listener for every tick box, so onClick tells them apart by the view ids
 * declared below.
 */
class UserAgreementLayout : RelativeLayout, View.OnClickListener {

    /**
     * Small view ids given to the tick boxes. onClick compares against ID_ALL_CHECKBOX, and
     * createFormatTextHyperLinkText uses the other three to decide which field a new box is stored
     * in.
     */
    private val CONTENT_ID = 10
    private val ID_ALL_CHECKBOX = 11
    private val ID_NOTICE_UA_CHECKBOX = 12
    private val ID_PRIVACY_UA_CHECKBOX = 13
    private val ID_AD_UA_CHECKBOX = 14

    /**
     * Passed to Icon.path to pick the type-specific background and button images.
     */
    private val type: String?
    private val isUpdate: Boolean

    /**
     * Read at click time rather than captured at build time, so a listener set after construction
     * still receives every callback.
     */
    private var listener: ActionListener? = null

    /**
     * 显示营销协议的原因
     */
    private val reasonShowADAgreement: String?
    private val titleADAgreement: String?

    private var acceptButton: Button? = null

    // 勾选框
    private var allCheckBox: ImageView? = null
    /**
     * These three stay null in the old layout, and adCheckBox also stays null when the marketing
     * row is not built. The state checks treat a null box as absent.
     */
    private var uaCheckBox: ImageView? = null
    private var adCheckBox: ImageView? = null
    private var paCheckBox: ImageView? = null

    /**
     * Swapped onto the accept button by checkAgreeButtonState. Only the look changes: the button
     * stays clickable, and its click handler enforces the rule itself.
     */
    private var acceptButtonUnclickableDrawable: Drawable? = null  // 不可点击时的Drawable
    private var acceptButtonClickableDrawable: Drawable? = null  // 可点击时的Drawable

    /**
     * isUpdate has a default but is followed by parameters without one, so a caller must use named
     * arguments to leave it out.
     */
    constructor(
        context: Context,
        type: String?,
        isUpdate: Boolean = false,
        reasonShowADAgreement: String?,
        titleADAgreement: String?,
    ) : super(context) {
        // All four assignments have to run before createView, because building the views reads
        // type, isUpdate, reasonShowADAgreement and titleADAgreement.
        this.type = type
        this.isUpdate = isUpdate
        this.reasonShowADAgreement = reasonShowADAgreement
        this.titleADAgreement = titleADAgreement
        createView()
    }

    private fun createView() {
        // Only these two reasons make the layout count as the V2 agreement. V2 adds the marketing
        // row and makes the accept callback report that the marketing choice should be recorded.
        val isUserAgreementV2 = reasonShowADAgreement == "NEW_AGREEMENT" || reasonShowADAgreement == "AGREEMENT_UPDATE"
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        // The card width is in design units, so on a 1080-pixel short side a portrait card is
        // 642/750*1080 ≈ 924 px.
        val width = getPx(if (isPortrait()) 642 else 794)
        val containerLayoutParams = LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        containerLayoutParams.addRule(CENTER_IN_PARENT)
        container.layoutParams = containerLayoutParams
        // Prefers a plain bg.png for this type and falls back to the nine-patch bg.9.png only when
        // the first lookup returns null.
        var bgDrawable: Drawable? = DrawableUtils.getDrawable(context, Icon.path(type, "bg.png"))
        if (bgDrawable == null) {
            bgDrawable = DrawableUtils.getNineDrawable(context, Icon.path(type, "bg.9.png"))
        }
        container.background = bgDrawable
        // The bottom padding is zero because the button row adds its own 50-unit bottom margin.
        container.setPadding(
            getPx(60),
            getPx(if (!UserAgreementHandler.getInstance().isNewVerUserAgreement()) 60 else 30),
            getPx(60),
            0
        )
        // Caps the tips area so long text scrolls instead of pushing the buttons off the card. For
        // example, 59 units on a 1080-pixel short side gives 84 px.
        var maxHeight = if (!UserAgreementHandler.getInstance().isNewVerUserAgreement()) 94 else 59;
        val scrollView = MaxHeightScrollView(context, getPx(maxHeight))
        scrollView.isVerticalScrollBarEnabled = false
        val scrollViewLayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        scrollViewLayoutParams.topMargin = getPx(if (!UserAgreementHandler.getInstance().isNewVerUserAgreement()) 40 else 24)
        scrollView.layoutParams = scrollViewLayoutParams
        // The order of these addView calls is the order on screen, top to bottom inside the
        // vertical container.
        container.addView(createTitle())
        scrollView.addView(createTips())
        container.addView(scrollView)
        if (!UserAgreementHandler.getInstance().isNewVerUserAgreement()) {
            // The old layout shows a hint line about the clickable links, and the new layout uses
            // tick boxes instead.
            container.addView(createClickDesc())
        }
        // 1.全部同意勾选框
        if (UserAgreementHandler.getInstance().isNewVerUserAgreement()) {
            container.addView(createAllSelector())
        }
        // 2.用户协议、隐私协议
        container.addView(createNoticeUa())
        container.addView(createNoticePrivacy())
        // 3.营销协议
        if (UserAgreementHandler.getInstance().isNewVerUserAgreement()) {
            // 仅在 NEW_AGREEMENT 或 AGREEMENT_UPDATE 时显示
            if (isUserAgreementV2) {
                // Without this row adCheckBox stays null, so the accept handler reports adState as
                // true through its fallback.
                container.addView(createADUa())
            }
        }
        // 4.拒绝、接受按钮
        container.addView(createTwoButton(UserAgreementHandler.getInstance().isNewVerUserAgreement() && isUserAgreementV2))
        addView(container)
        // Runs last so the font is applied to a finished view tree.
        setFont()
    }

    private fun createTitle(): TextView? {
        val tv = TextView(context)
        // isUpdate wins over the marketing-update case, so an update dialog keeps its update title
        // even when the reason is AGREEMENT_UPDATE.
        val resId = when {
            isUpdate -> "user_agreement_update_title"
            UserAgreementHandler.getInstance()
                .isNewVerUserAgreement() && reasonShowADAgreement == "AGREEMENT_UPDATE" -> "user_agreement_marketing_update_title"

            else -> "user_agreement_title"
        }
        tv.text = UPTools.getString(resId)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(32).toFloat())
        val params = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_HORIZONTAL
        tv.layoutParams = params
        tv.gravity = Gravity.CENTER_HORIZONTAL
        val resMap = UserAgreementHandler.getInstance().gameResource
        // A theme color from gameResource overrides the default. The string goes through str2Hex
        // and is truncated to an Int ARGB value, and an empty or missing entry falls back to dark
        // grey.
        if (!TextUtils.isEmpty(resMap["titleColor"])) {
            tv.setTextColor(StringUtils.str2Hex(resMap["titleColor"]!!).toInt())
        } else {
            tv.setTextColor(0xFF333333.toInt())
        }
        return tv
    }

    private fun createTips(): TextView? {
        val tv =
            WordWrapTextView(context)
        // In the new layout the marketing content is used whatever isUpdate is, and the old layout
        // chooses between update and first-time text.
        val key = if (UserAgreementHandler.getInstance().isNewVerUserAgreement())
            "user_agreement_marketing_content" else (if (isUpdate) "user_agreement_update_content" else "user_agreement_content")
        tv.text = UPTools.getString(key)
        tv.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getPx(if (!UserAgreementHandler.getInstance().isNewVerUserAgreement()) 28 else 24).toFloat()
        )
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        tv.layoutParams = params
        val resMap = UserAgreementHandler.getInstance().gameResource
        if (!TextUtils.isEmpty(resMap["tipsColor"])) {
            tv.setTextColor(StringUtils.str2Hex(resMap["tipsColor"]!!).toInt())
        } else {
            tv.setTextColor(0xFF333333.toInt())
        }
        return tv
    }

    private fun createClickDesc(): TextView? {
        val tv = TextView(context)
        val key = "user_agreement_link_click_desc"
        tv.text = UPTools.getString(key)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        val params = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.topMargin = getPx(28)
        tv.layoutParams = params
        val resMap = UserAgreementHandler.getInstance().gameResource
        if (!TextUtils.isEmpty(resMap["clickDescColor"])) {
            tv.setTextColor(StringUtils.str2Hex(resMap["clickDescColor"]!!).toInt())
        } else {
            tv.setTextColor(0xFF666666.toInt())
        }
        return tv
    }

    /**
     * Builds the "agree to all" row: a 28-unit tick box, stored in allCheckBox, followed by its
     * label. The box starts unselected and routes taps to onClick.
     */
    private fun createAllSelector(): LinearLayout? {
        val container = LinearLayout(context)
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.topMargin = getPx(30)
        container.layoutParams = params
        container.orientation = LinearLayout.HORIZONTAL
        allCheckBox = ImageView(context)
        allCheckBox!!.id = ID_ALL_CHECKBOX
        val ivParam = LinearLayout.LayoutParams(getPx(28), getPx(28))
        ivParam.gravity = Gravity.CENTER_VERTICAL
        allCheckBox?.layoutParams = ivParam
        // The selector drawable shows the selected image when isSelected is true, so toggling
        // isSelected is all that onClick has to do.
        allCheckBox?.setImageDrawable(
            DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(context, "sdk/image/common/unselected_2.png", getPx(28), getPx(28)),
                DrawableUtils.getDrawable(context, "sdk/image/common/selected_2.png", getPx(28), getPx(28))
            )
        )
        allCheckBox?.setOnClickListener(this)
        allCheckBox?.isSelected = false
        allCheckBox?.scaleType = ImageView.ScaleType.FIT_CENTER
        val tv = TextView(context)
        val tvParams =
            LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        tvParams.leftMargin = getPx(14)
        tvParams.gravity = Gravity.CENTER_VERTICAL
        tv.gravity = Gravity.CENTER_VERTICAL
        tv.layoutParams = tvParams
        val key = "user_agreement_all_agree"
        tv.text = UPTools.getString(key)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
        val resMap = UserAgreementHandler.getInstance().gameResource
        if (!TextUtils.isEmpty(resMap["tipsColor"])) {
            tv.setTextColor(StringUtils.str2Hex(resMap["tipsColor"]!!).toInt())
        } else {
            tv.setTextColor(0xFF333333.toInt())
        }
        container.addView(allCheckBox)
        container.addView(tv)
        return container
    }

    private fun createNoticePrivacy(): View? {
        // Passing the lambda defers the listener lookup to tap time, and the same happens for the
        // other two rows.
        return createFormatTextHyperLinkText(
            ID_PRIVACY_UA_CHECKBOX,
            UPTools.getString("agree"),
            UPTools.getString("user_agreement_notice_privacy"),
            UPTools.getString("user_agreement_required")
        ) { listener?.toPrivateAgreement() }
    }

    private fun createNoticeUa(): View? {
        return createFormatTextHyperLinkText(
            ID_NOTICE_UA_CHECKBOX,
            UPTools.getString("agree"),
            UPTools.getString("user_agreement_notice_ua"),
            UPTools.getString("user_agreement_required")
        ) { listener?.toUserAgreement() }
    }

    private fun createADUa(): View? {
        return createFormatTextHyperLinkText(
            ID_AD_UA_CHECKBOX,
            UPTools.getString("agree"),
            titleADAgreement,
            UPTools.getString("user_agreement_optional")
        ) { listener?.toADAgreement() }
    }

    /**
     * Builds one agreement row around the link text mid, which calls onClick when tapped. In the
     * old layout it returns just that text with a 40-unit top gap. In the new layout it returns a
     * horizontal row: a tick box with checkBoxId, then a FlowLayout holding pre, the link and end,
     * so long labels wrap as whole words.
     */
    private fun createFormatTextHyperLinkText(
        checkBoxId: Int,
        pre: String?,
        mid: String?,
        end: String?,
        onClick: () -> Unit
    ): View? {
        val tv = TextView(context)
        tv.text = mid
        tv.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getPx(if (!UserAgreementHandler.getInstance().isNewVerUserAgreement()) 28 else 24).toFloat()
        )
        val params = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // The top margin is only used when the text stands alone. Inside the new row, the row
        // container carries the 20-unit gap instead.
        if (!UserAgreementHandler.getInstance().isNewVerUserAgreement()) {
            params.topMargin = getPx(40)
        } else {
            params.gravity = Gravity.CENTER_VERTICAL
        }
        tv.layoutParams = params
        val resMap = UserAgreementHandler.getInstance().gameResource
        if (!TextUtils.isEmpty(resMap["linkTextColor"])) {
            tv.setTextColor(StringUtils.str2Hex(resMap["linkTextColor"]!!).toInt())
        } else {
            tv.setTextColor(0xFF00C3FF.toInt())
        }
        tv.isClickable = true
        tv.setOnClickListener {
            onClick()
        }
        if (UserAgreementHandler.getInstance().isNewVerUserAgreement()) {
            // 拼接checkBox、text和link
            val container = LinearLayout(context)
            val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            params.topMargin = getPx(20)
            container.layoutParams = params
            container.orientation = LinearLayout.HORIZONTAL
            val iv = ImageView(context)
            iv.scaleType = ImageView.ScaleType.FIT_CENTER
            iv.setImageDrawable(
                DrawableUtils.newSelectedDrawable(
                    DrawableUtils.getDrawable(context, "sdk/image/common/unselected_2.png", getPx(28), getPx(28)),
                    DrawableUtils.getDrawable(context, "sdk/image/common/selected_2.png", getPx(28), getPx(28))
                )
            )
            iv.id = checkBoxId
            // Stores the box in the field matching its id, which is how the later state checks
            // find the tick boxes built here.
            when (checkBoxId) {
                ID_NOTICE_UA_CHECKBOX -> uaCheckBox = iv
                ID_PRIVACY_UA_CHECKBOX -> paCheckBox = iv
                ID_AD_UA_CHECKBOX -> adCheckBox = iv
            }
            val ivParam = LinearLayout.LayoutParams(getPx(28), getPx(28))
            ivParam.gravity = Gravity.CENTER_VERTICAL
            iv.layoutParams = ivParam
            // Every tick box shares this layout's onClick, so the id set above is what lets the
            // all box be recognised there.
            iv.setOnClickListener(this)
            iv.isSelected = false
            val flowLayout = FlowLayout(context)
            val flowLayoutParam =
                LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // A weight of 1 lets the text take the width left beside the fixed 28-unit box.
            flowLayoutParam.weight = 1f
            flowLayoutParam.leftMargin = getPx(14)
            flowLayoutParam.gravity = Gravity.CENTER_VERTICAL
            flowLayout.layoutParams = flowLayoutParam
            val tvPre = TextView(context)
            val tvPreParams =
                LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            tvPreParams.gravity = Gravity.CENTER_VERTICAL
            tvPre.gravity = Gravity.CENTER_VERTICAL
            tvPre.layoutParams = tvPreParams
            // The added spaces keep the plain text apart from the link text when the three pieces
            // flow on one line.
            tvPre.text = "$pre "
            tvPre.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
            if (!TextUtils.isEmpty(resMap["tipsColor"])) {
                tvPre.setTextColor(StringUtils.str2Hex(resMap["tipsColor"]!!).toInt())
            } else {
                tvPre.setTextColor(0xFF333333.toInt())
            }
            val tvEnd = TextView(context)
            val tvEndParams =
                LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            tvEndParams.gravity = Gravity.CENTER_VERTICAL
            tvEnd.gravity = Gravity.CENTER_VERTICAL
            tvEnd.layoutParams = tvEndParams
            tvEnd.text = " $end"
            tvEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
            if (!TextUtils.isEmpty(resMap["clickDescColor"])) {
                tvEnd.setTextColor(StringUtils.str2Hex(resMap["clickDescColor"]!!).toInt())
            } else {
                tvEnd.setTextColor(0xFF666666.toInt())
            }
            container.addView(iv)
            flowLayout.addView(tvPre)
            flowLayout.addView(tv)
            flowLayout.addView(tvEnd)
            container.addView(flowLayout)
            return container
        }
        return tv
    }

    /**
     * Lays out two equal-weight buttons, refuse and accept, in an 80-unit-high row.
     * needRecordADState is captured by the accept handler and passed through unchanged to
     * onAccept.
     */
    private fun createTwoButton(needRecordADState: Boolean): LinearLayout? {
        val container = LinearLayout(context)
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(80))
        params.topMargin = getPx(if (!UserAgreementHandler.getInstance().isNewVerUserAgreement()) 60 else 39)
        params.bottomMargin = getPx(50)
        container.layoutParams = params

        // 底部用户协议拒绝按钮
        val bottomUALeftBtn = Button(context)
        // Removing the state list animator drops the default press elevation animation that Button
        // uses from API 21, so only the drawable selector shows the pressed state.
        if (Build.VERSION.SDK_INT >= 21) {
            bottomUALeftBtn.stateListAnimator = null
        }
        val leftBtnLayoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            1f
        )
        leftBtnLayoutParams.rightMargin = getPx(14)
        bottomUALeftBtn.layoutParams = leftBtnLayoutParams
        val key = if (UserAgreementHandler.getInstance().isNewVerUserAgreement()) "cancel" else "refuse"
        bottomUALeftBtn.text = UPTools.getString(key)
        val resMap = UserAgreementHandler.getInstance().gameResource
        if (!TextUtils.isEmpty(resMap["refuseBottomColor"])) {
            bottomUALeftBtn.setTextColor(StringUtils.str2Hex(resMap["refuseBottomColor"]!!).toInt())
        } else {
            bottomUALeftBtn.setTextColor(0xFF00C3FF.toInt())
        }
        bottomUALeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        bottomUALeftBtn.gravity = Gravity.CENTER
        val btnLeftPressed: Drawable? = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame_pressed.9.png")
        val btnLeftStatic: Drawable? =
            DrawableUtils.getNineDrawable(context, Icon.path(type, "btn_frame.9.png"))
        val btnLeftDrawable: Drawable? =
            if (btnLeftPressed != null) DrawableUtils.newSelector(btnLeftStatic, btnLeftPressed) else btnLeftStatic
        bottomUALeftBtn.background = btnLeftDrawable
        bottomUALeftBtn.setOnClickListener {
            if (listener != null) {
                listener?.onRefuse()
            }
        }
        container.addView(bottomUALeftBtn)

        // 底部协议接受按钮
        val bottomUARightBtn = Button(context)
        // Kept in a field so checkAgreeButtonState can restyle the button later, as the boxes
        // change.
        acceptButton = bottomUARightBtn
        if (Build.VERSION.SDK_INT >= 21) {
            acceptButton?.stateListAnimator = null
        }
        val rightBtnLayoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            1f
        )
        rightBtnLayoutParams.leftMargin = getPx(14)
        bottomUARightBtn.layoutParams = rightBtnLayoutParams
        // The new layout starts with no boxes ticked, so it uses the unselected text color now.
        // checkAgreeButtonState switches to acceptBottomColor once both required boxes are ticked.
        if (UserAgreementHandler.getInstance().isNewVerUserAgreement()) {
            if (!TextUtils.isEmpty(resMap["acceptBottomUnselectedColor"])) {
                bottomUARightBtn.setTextColor(StringUtils.str2Hex(resMap["acceptBottomUnselectedColor"]!!).toInt())
            } else {
                bottomUARightBtn.setTextColor(0xFFFFFFFF.toInt())
            }
        } else if (!TextUtils.isEmpty(resMap["acceptBottomColor"])) {
            bottomUARightBtn.setTextColor(StringUtils.str2Hex(resMap["acceptBottomColor"]!!).toInt())
        } else {
            bottomUARightBtn.setTextColor(0xFFFFFFFF.toInt())
        }
        bottomUARightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        bottomUARightBtn.gravity = Gravity.CENTER
        val btnRightPressed: Drawable? =
            DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_pressed.9.png")
        val btnRightStatic: Drawable? =
            DrawableUtils.getNineDrawable(context, Icon.path(type, "btn.9.png"))
        val btnRightDrawable: Drawable? =
            if (btnRightPressed != null) DrawableUtils.newSelector(btnRightStatic, btnRightPressed) else btnRightStatic
        // 生成按钮可点击与不可点击的两种drawable
        acceptButtonUnclickableDrawable =
            DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_unclick2.9.png")
        acceptButtonClickableDrawable = btnRightDrawable
        // Matches the start state: in the new layout nothing is ticked yet, so the button opens
        // looking disabled.
        bottomUARightBtn.background = if (UserAgreementHandler.getInstance().isNewVerUserAgreement())
            acceptButtonUnclickableDrawable else acceptButtonClickableDrawable
        bottomUARightBtn.text = UPTools.getString("accept")
        bottomUARightBtn.setOnClickListener {
            if (UserAgreementHandler.getInstance().isNewVerUserAgreement()) {
                val uaCheckBoxV =
                    uaCheckBox
                val paCheckBoxV =
                    paCheckBox
                // Both required boxes must be ticked. With either one unticked, a toast is shown
                // and onAccept is not called, and the marketing box is optional.
                if (uaCheckBoxV != null && paCheckBoxV != null) {
                    if (!uaCheckBoxV.isSelected) {
                        ToastUtils.showLong(context, UPTools.getString("user_agreement_agree_tips"))
                        return@setOnClickListener
                    } else if (!paCheckBoxV.isSelected) {
                        ToastUtils.showLong(context, UPTools.getString("user_agreement_agree_tips"))
                        return@setOnClickListener
                    }
                }
                listener?.onAccept(
                    needRecordADState,
                    adCheckBox?.isSelected ?: true
                )
            } else {
                // The old layout has no boxes, so acceptance never carries a marketing choice.
                listener?.onAccept(false, false)
            }
        }
        container.addView(bottomUARightBtn)
        return container
    }

    private fun setFont() {
        try {
            // The font file is named by the handler's language code under the font parent path.
            // Any failure to build or apply it is logged and caught, so building the view is never
            // aborted.
            val fontPath = getFontParentPath(context) + UserAgreementHandler.getInstance()
                .language + ".ttf"
            Tools.applyFont(
                this,
                fontPath,
                Tools.createTypeface(context, fontPath),
                listOf(CONTENT_ID)
            )
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }

    fun isPortrait(): Boolean {
        // A square screen counts as portrait and gets the narrower 642-unit card.
        return ScreenUtils.getScreenWidth(context) <= ScreenUtils.getScreenHeight(context)
    }

    fun setActionListener(listener: ActionListener?) {
        this.listener = listener
    }

    interface ActionListener {
        fun onRefuse();
        fun onAccept(needRecordADState: Boolean, adState: Boolean);
        fun toUserAgreement();
        fun toPrivateAgreement();
        fun toADAgreement();
    }

    /**
     * Converts design units on a 750-wide canvas into real pixels, scaled to the shorter side of
     * the physical display. For example, 28 on a 1080x2340 screen gives 28/750*1080 = 40.32,
     * truncated to 40.
     */
    private fun getPx(px: Int): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val dm = DisplayMetrics()
        // getRealMetrics includes system bar areas, so the scale is stable regardless of which
        // bars are currently visible.
        display.getRealMetrics(dm)
        return (px / 750f * Math.min(dm.widthPixels, dm.heightPixels)).toInt()
    }

    /**
     * Only the new layout reacts, since the old one has no boxes. The tapped box flips first, then
     * the all box is reconciled and the accept button restyled. For example, tapping the all box
     * while it is unticked ticks all three boxes, and unticking one of them afterwards clears the
     * all box again.
     */
    override fun onClick(v: View) {
        if (UserAgreementHandler.getInstance().isNewVerUserAgreement()) {
            v.isSelected = !v.isSelected
            if (v.id == ID_ALL_CHECKBOX) {
                // Copies the all box's new state onto every box that exists, and null fields are
                // skipped by the safe calls.
                allCheckBox?.let {
                    uaCheckBox?.isSelected = it.isSelected
                    paCheckBox?.isSelected = it.isSelected
                    adCheckBox?.isSelected = it.isSelected
                }
            }
            checkAllState()
            checkAgreeButtonState()
        }
    }

    /**
     * Each box that exists must be ticked for the all box to be ticked, and a missing box is
     * ignored. With no marketing row, ticking the user and privacy boxes alone is enough to tick
     * the all box.
     */
    private fun checkAllState() {
        allCheckBox?.let { all ->
            var isAllSelected = uaCheckBox?.isSelected ?: true
            paCheckBox?.let { isAllSelected = isAllSelected && it.isSelected }
            adCheckBox?.let { isAllSelected = isAllSelected && it.isSelected }
            all.isSelected = isAllSelected
        }
    }

    /**
     * Only the two required boxes decide the accept button's look, so the optional marketing box
     * never blocks it. If either required box is missing, the button is left unchanged.
     */
    private fun checkAgreeButtonState() {
        if (uaCheckBox != null && paCheckBox != null) {
            val isAllSelected =
                if (uaCheckBox?.isSelected!!) paCheckBox?.isSelected!! else false
            acceptButton?.let { button ->
                button.background =
                    if (isAllSelected) acceptButtonClickableDrawable else acceptButtonUnclickableDrawable
                val resMap = UserAgreementHandler.getInstance().gameResource
                // Picks the theme color for the enabled or disabled look, and white is the
                // fallback in both cases.
                val colorKey = if (isAllSelected) "acceptBottomColor" else "acceptBottomUnselectedColor"
                if (!TextUtils.isEmpty(resMap[colorKey])) {
                    button.setTextColor(StringUtils.str2Hex(resMap[colorKey]!!).toInt())
                } else {
                    button.setTextColor(0xFFFFFFFF.toInt())
                }
            }
        }
    }
}
