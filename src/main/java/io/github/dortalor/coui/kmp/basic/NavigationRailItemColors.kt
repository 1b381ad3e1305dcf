/*
 * Groups the four colors of a navigation rail item and picks one from its enabled, selected and
 * pressed flags.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

data class NavigationRailItemColors(
    val selectedColor: Color,
    val unselectedColor: Color,
    val pressedColor: Color,
    val disabledColor: Color,
) {
    // Disabled wins over pressed, pressed wins over selected.
    internal fun contentColor(
        enabled: Boolean,
        selected: Boolean,
        pressed: Boolean,
    ): Color = when {
        // For example, an item that is disabled, selected and pressed at once still gets
        // disabledColor.
        !enabled -> disabledColor
        pressed -> pressedColor
        selected -> selectedColor
        else -> unselectedColor
    }
}
