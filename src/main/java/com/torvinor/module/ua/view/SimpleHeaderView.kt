/*
 * Builds a header bar inside a RelativeLayout, with a back button on the left, a centered title
 * and a close button on the right, all created and added in the constructor. Each button shows a
 * normal and a pressed icon and, on click, calls the current backListener or closeListener lambda,
 * so callers can assign those after construction. Button widths depend on the screen orientation
 * at the moment the view is built. setHeader later replaces the title text.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.content.res.Configuration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.module.ua.constants.Icon
import com.torvinor.support.base.Text
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils

class SimpleHeaderView(context: Context, titleName: String) : RelativeLayout(context) {

    /**
     * Assigned in init, so it is non-null once construction finishes; setHeader still goes through
     * a safe call.
     */
    var title: TextView? = null
    /**
     * The default does nothing. The lambda is read at click time, so a listener assigned after
     * construction is the one that runs.
     */
    var backListener: () -> Unit = {}
    var closeListener: () -> Unit = {}

    init {
        val imgBack = ImageView(context).apply {
            // Orientation is checked only once, here, so rotating the device does not resize an
            // existing header. Portrait gives 82 design units and any other orientation gives 114,
            // while the height fills the header.
            layoutParams = if (isScreenOrientationPortrait(context)) {
                LayoutParams(
                    getPx(82),
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            } else {
                LayoutParams(
                    getPx(114),
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            // Builds a normal and pressed icon pair, each scaled to 34x34 design units, and
            // newClickedDrawable combines them into one drawable. CENTER_INSIDE keeps the icon
            // small and centered within the wider touch area.
            setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    (DrawableUtils.getDrawable(
                        context,
                        Icon.path("web_back.png"),
                        getPx(34),
                        getPx(34)
                    )),
                    DrawableUtils.getDrawable(
                        context,
                        Icon.path("web_back_pressed.png"),
                        getPx(34),
                        getPx(34)
                    )
                )
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setOnClickListener { backListener() }
        }

        // The cast holds because layoutParams was just set to this RelativeLayout's LayoutParams.
        // No horizontal rule is added, so RelativeLayout places the button at the left edge.
        val backParams = (imgBack.layoutParams as LayoutParams)
        backParams.addRule(CENTER_VERTICAL)
        addView(imgBack)

        // 0xFF333333
        title = ViewUtils.createTextView(context, getPx(Text.SIZE_26), 0xFF333333.toInt(), titleName)
        // CENTER_IN_PARENT centers the title against the whole header, not in the gap between the
        // two buttons.
        val titleParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        title?.layoutParams = titleParams
        titleParams.addRule(CENTER_IN_PARENT)
        addView(title)

        // The close button is slightly wider than the back button: 92 design units in portrait and
        // 124 otherwise.
        val imgClose = ImageView(context).apply {
            layoutParams = if (isScreenOrientationPortrait(context)) {
                LayoutParams(
                    getPx(92),
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            } else {
                LayoutParams(
                    getPx(124),
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    (DrawableUtils.getDrawable(
                        context,
                        Icon.path("web_close.png"),
                        getPx(34),
                        getPx(34)
                    )),
                    DrawableUtils.getDrawable(
                        context,
                        Icon.path("web_close_pressed.png"),
                        getPx(34),
                        getPx(34)
                    )
                )
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setOnClickListener { closeListener() }
        }

        val closeParams = (imgClose.layoutParams as LayoutParams)
        // ALIGN_PARENT_RIGHT pins the button to the right edge, and CENTER_VERTICAL centers it
        // vertically.
        closeParams.addRule(ALIGN_PARENT_RIGHT)
        closeParams.addRule(CENTER_VERTICAL)
        addView(imgClose)

    }


    fun setHeader(header: String) {
        title?.setText(header)
    }

    /**
     * Turns a design-size value into the pixel value returned by ScreenUtils.getDesignPx for this
     * view's context. Every size in this class goes through it.
     */
    private fun getPx(px: Int): Int {
        return ScreenUtils.getDesignPx(context, px)
    }

    /**
     * Any orientation other than ORIENTATION_PORTRAIT, including landscape and undefined, gives
     * false and selects the wider sizes.
     */
    private fun isScreenOrientationPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

}
