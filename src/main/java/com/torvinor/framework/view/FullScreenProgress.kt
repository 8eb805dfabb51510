/*
 * A full-screen overlay that centres a ProgressBar in a RelativeLayout. Because the overlay is
 * clickable, it handles touches itself, so views beneath it receive no clicks while it is
 * attached.
 */
package com.torvinor.framework.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

/**
 * Only the Context constructor exists, so this view cannot be inflated from XML; the lint warning
 * about that is suppressed.
 */
@SuppressLint("ViewConstructor")
class FullScreenProgress(context: Context) : RelativeLayout(context) {

    private lateinit var progressBar: ProgressBar

    init {
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        this.isClickable = true
        this.layoutParams = layoutParams
        progressBar = ProgressBar(context)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        progressBar.layoutParams = params
        // The rule is added after the params were assigned, which still works because progressBar
        // holds the same params object.
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        addView(progressBar)
    }
}
