/*
 * Holds the colors for a list dialog, with helpers that choose the normal or disabled text and
 * summary color by enabled state; pressedBackgroundColor defaults to Unspecified.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color

/**
 * Semantic colors for [ListDialog].
 */
@Stable
data class ListDialogColors(
    val textColor: Color,
    val disabledTextColor: Color,
    val summaryColor: Color,
    val disabledSummaryColor: Color,
    val dividerColor: Color,
    val pressedBackgroundColor: Color = Color.Unspecified
) {
    internal fun textColor(enabled: Boolean): Color = if (enabled) textColor else disabledTextColor
    internal fun summaryColor(enabled: Boolean): Color = if (enabled) summaryColor else disabledSummaryColor
}
