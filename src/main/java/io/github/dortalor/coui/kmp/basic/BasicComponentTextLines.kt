/*
 * Collects the title and summary text layouts from their layout callbacks, then derives a combined
 * line count and the vertical center of the first two lines.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.text.TextLayoutResult

internal class BasicComponentTextLines {
    var title: TextLayoutResult? = null
    var summary: TextLayoutResult? = null

    val lineCount: Int get() = (title?.lineCount ?: 0) + (summary?.lineCount ?: 0)

    fun onTitleLayout(result: TextLayoutResult) {
        title = result
    }

    fun onSummaryLayout(result: TextLayoutResult) {
        summary = result
    }

    /**
     * For a one-line title with a summary, bottom is the title height plus the bottom of the
     * summary's first line, treating the summary as stacked directly under the title. With neither
     * layout present, the result is 0.
     */
    fun firstTwoLinesCenter(): Float {
        val titleLayout = title
        val summaryLayout = summary
        val top: Float
        val bottom: Float
        if (titleLayout != null) {
            top = titleLayout.getLineTop(0)
            bottom = if (titleLayout.lineCount >= 2) {
                titleLayout.getLineBottom(1)
            } else if (summaryLayout != null) {
                titleLayout.size.height.toFloat() + summaryLayout.getLineBottom(0)
            } else {
                titleLayout.getLineBottom(0)
            }
        } else if (summaryLayout != null) {
            top = summaryLayout.getLineTop(0)
            bottom = summaryLayout.getLineBottom(minOf(summaryLayout.lineCount - 1, 1))
        } else {
            return 0f
        }
        return (top + bottom) / 2f
    }
}
