/*
 * Holds the three resolved item colors and picks one from an item's enabled and selected flags.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/**
 * Resolved foreground colors for a [FloatingNavigationBar] item state.
 */
data class FloatingNavigationBarColors internal constructor(
    val selectedColor: Color,
    val unselectedColor: Color,
    val disabledColor: Color
) {
    internal fun contentColor(enabled: Boolean, selected: Boolean): Color =
        when {
            // Disabled takes priority over selection, so enabled=false with selected=true still
            // gives disabledColor.
            !enabled -> disabledColor
            selected -> selectedColor
            else -> unselectedColor
        }
}
