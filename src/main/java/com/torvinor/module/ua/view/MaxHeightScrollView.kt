/*
 * Scroll view whose height never goes past maxHeight: it can be shorter, but it is capped at that
 * height.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.widget.ScrollView

import com.torvinor.framework.utils.ComboLog

class MaxHeightScrollView(context: Context, val maxHeight: Int) : ScrollView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var tempHeightMeasureSpec = heightMeasureSpec
        try {
            // Replaces the parent's height spec with AT_MOST maxHeight. For example, with
            // maxHeight 600, content 400 tall measures 400, while content 900 tall measures 600
            // and scrolls.
            tempHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        } catch (e: Exception) {
            ComboLog.d("MaxHeightScrollView", e)
        }
        super.onMeasure(widthMeasureSpec, tempHeightMeasureSpec)
    }
}
