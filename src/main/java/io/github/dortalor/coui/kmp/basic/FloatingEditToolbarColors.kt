/*
 * Holds the enabled and disabled content colors for edit toolbar items and picks one by state.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class FloatingEditToolbarColors(
    val contentColor: Color,
    val disabledContentColor: Color,
) {
    internal fun contentColor(enabled: Boolean): Color {
        return if (enabled) contentColor else disabledContentColor
    }
}
