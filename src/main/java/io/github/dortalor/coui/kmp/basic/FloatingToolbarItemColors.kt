/*
 * Holds the content colours for toolbar items and picks one based on whether the item is enabled.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/**
 * 工具栏项的内容颜色。
 *
 * - [contentColor]：可用项的图标与文字色。
 * - [disabledContentColor]：禁用项的颜色。
 */
data class FloatingToolbarItemColors internal constructor(
    val contentColor: Color,
    val disabledContentColor: Color,
) {
    /**
     * Disabled items get disabledContentColor.
     */
    internal fun contentColor(enabled: Boolean): Color =
        if (enabled) contentColor else disabledContentColor
}
