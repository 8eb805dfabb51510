/*
 * A TextView that adds line breaks between whitespace-separated words so that each line fits the
 * measured width. onMeasure keeps the caller's text in rawText, gets a wrapped copy from
 * getWidthFitString, and if that copy differs, sets it as the text and measures again so the
 * height fits the new lines. fitText holds the last wrapped copy, which lets the view tell its own
 * text apart from new text set by the caller.
 */
package com.torvinor.support.base.view

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

internal class WordWrapTextView(context: Context) : TextView(context) {
    /**
     * Forces the first measure to take the current text as raw, even when it equals the initial
     * empty fitText.
     */
    private var hasMeasured = false

    private var rawText = ""

    private var fitText = ""

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Text that differs from the last wrapped one was set by the caller and is wrapped anew.
        if (!hasMeasured || text.toString() != fitText) {
            rawText = text.toString()
            hasMeasured = true
        }
        fitText = getWidthFitString(rawText)
        // Set only when it changes, and measured again, so the height fits the wrapped text.
        if (fitText != text.toString()) {
            text = fitText
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Greedy and recursive: words are added until the joined line is too wide, the line is cut
     * before the last word, and the rest is wrapped the same way. Example: if "a b" fits but "a b
     * c" does not, i stops at 2 and the result is "a b\n" plus the wrapped "c …". If the first
     * word alone is too wide, i is 0 and the input comes back unchanged, so one long word is never
     * split.
     */
    private fun getWidthFitString(input: String): String {
        // Read after super.onMeasure has set it in onMeasure.
        val textWidth = measuredWidth.toFloat()
        val stringWidth = paint.measureText(input)
        if (stringWidth > textWidth) {
            val spaceWords: List<String> = input.split(Regex("\\s"))
            var i = 0
            val tempWords: MutableList<String> = ArrayList()
            while (i < spaceWords.size) {
                tempWords.add(spaceWords[i])
                val tempString: String = TextUtils.join(" ", tempWords)
                val tempWidth: Float = paint.measureText(tempString)
                if (tempWidth > textWidth) {
                    break
                }
                i++
            }
            var stringToProceed: String
            if (i > 0) {
                tempWords.removeAt(tempWords.size - 1)
                stringToProceed = TextUtils.join(" ", tempWords)
                val remainWords: MutableList<String> = ArrayList()
                for (x in i until spaceWords.size) {
                    remainWords.add(spaceWords[x])
                }
                val remainString: String = TextUtils.join(" ", remainWords)
                stringToProceed = stringToProceed + "\n" + getWidthFitString(remainString)
            } else {
                stringToProceed = input
            }
            return stringToProceed
        }
        return input
    }
}
