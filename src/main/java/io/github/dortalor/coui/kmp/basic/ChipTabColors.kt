/*
 * Groups the six colors a chip tab uses for its container, selected highlight, stroke and content.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Chip 切换组件的颜色配置。 */
data class ChipTabColors(
    val containerColor: Color,
    val selectedContainerColor: Color,
    val selectedHighlightColor: Color,
    val selectedStrokeColor: Color,
    val contentColor: Color,
    val disabledContentColor: Color,
) {
    /**
     * Disabled chips take disabledContentColor instead.
     */
    internal fun contentColor(enabled: Boolean): Color = if (enabled) contentColor else disabledContentColor
}
