package com.landaRen.sdk.userpermission.internal.view

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

/**
 * TextView that inserts line breaks only between whitespace-separated words.
 */
class WordWrapTextView(context: Context?) : TextView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs after the superclass has measured, so measuredWidth is the width available for the
        // text.
        // Setting the text asks for a new layout, so it is set only when the wrapping changes it.
        val fit = getWidthFitString(text.toString())
        if (fit != text.toString()) text = fit
    }

    private fun getWidthFitString(text: String): String {
        val fitWidth = measuredWidth
        var realWidth = paint.measureText(text)
        if (realWidth > fitWidth) {
            // Splitting on \s also splits on existing newlines. The pieces are rejoined with
            // single spaces.
            val split = text.split("\\s".toRegex())
            val lineWords = ArrayList<String>()
            var index = 0
            // Words are added greedily until the joined line no longer fits, leaving index on the
            // first word that overflows.
            while (index < split.size) {
                lineWords.add(split[index])
                val line = TextUtils.join(" ", lineWords)
                realWidth = paint.measureText(line)

                if (realWidth > fitWidth) break
                index++
            }

            // When at most one word fits on the line, the text is returned unchanged.
            return if (index <= 1) {
                text
            } else {
                lineWords.removeAt(lineWords.size - 1)

                val firstLine = TextUtils.join(" ", lineWords)
                val restWords = ArrayList<String>()

                for (i in index until split.size) {
                    restWords.add(split[i])
                }

                val rest = TextUtils.join(" ", restWords)

                // For example, if "a b" fits but "a b c" does not, the result is "a b\n" plus the
                // wrapped form of the remaining words, starting at "c".
                firstLine + "\n" + getWidthFitString(rest)
            }
        }
        return text
    }
}
