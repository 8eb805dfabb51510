/*
 * A TextView that breaks its text onto several lines, cutting only at whitespace. After each
 * measure pass it measures the whole string against the measured width. It then rebuilds the text
 * as the longest run of words that fits, a newline, and the rest, which is wrapped again by
 * recursion.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

/**
 * @description 自定义适合单行显示的textview，可以包裹拆分为多个单行，解决与标题标签共同出现时，标题过长时的样式和title单行显示的问题
 */
class WordWrapTextView constructor(context: Context?) : TextView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // measuredWidth is only valid after super.onMeasure, so the wrap must come after that
        // call. The text is set only when it changes, and measured again for its height.
        val fitText = getWidthFitString(text.toString())
        if (fitText != text.toString()) {
            text = fitText
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }


    /**
     * 包装字符串根据textview控件的宽度，如果超出则转为多行
     *
     * @param s source string.不可为空
     */
    private fun getWidthFitString(s: String): String {
        val width = measuredWidth
        // The width comes from the view's own paint, so it matches the font and size that will
        // draw the text.
        val stringWidth = paint.measureText(s)
        if (stringWidth > width) {
            // Splitting on single whitespace characters means two spaces in a row give an empty
            // word, which is joined back as one space.
            val strArray = s.split("\\s".toRegex()).toTypedArray()
            var linePos = 0
            val lineStrList: MutableList<String> = ArrayList()
            while (linePos < strArray.size) {
                lineStrList.add(strArray[linePos])
                val linestr = TextUtils.join(" ", lineStrList)
                val linestrWidth = paint.measureText(linestr)
                // The loop stops at the first word that pushes the line past the width. linePos is
                // then the count of words that fit. If every word fits, linePos equals the word
                // count.
                if (linestrWidth > width) break
                linePos++
            }

            //开头就超出限制不处理
            if (linePos > 0) {
                // Example: "aa bb cc dd" where only "aa bb" fits. The loop stops with linePos = 2,
                // "cc" is dropped from the line, "cc dd" is wrapped next, and the result is "aa
                // bb\n" plus the wrapped rest. If only the first word fits, linePos is 1 and the
                // rest goes to the next line.
                lineStrList.removeAt(lineStrList.size - 1)
                val linestr = TextUtils.join(" ", lineStrList)
                val restWords: MutableList<String> = ArrayList()
                var i = linePos
                val len = strArray.size
                while (i < len) {
                    restWords.add(strArray[i])
                    i++
                }
                val restStr = TextUtils.join(" ", restWords)

                return "$linestr\n${getWidthFitString(restStr)}"
            }
        }
        return s
    }
}
