/*
 * Bundles the colors of an install or load progress control and picks its fill color.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

data class InstallLoadProgressColors(
    val progressColor: Color,
    val trackColor: Color,
    val disabledColor: Color,
    val contentColor: Color,
    val onProgressContentColor: Color
) {
    /**
     * Disabled wins over everything; brightness of 1 or more keeps color unchanged, lower values
     * go through scaleLightness.
     */
    internal fun fillColor(
        color: Color,
        enabled: Boolean,
        brightness: Float
    ): Color = if (!enabled) {
        disabledColor
    } else if (brightness >= 1f) {
        color
    } else {
        color.scaleLightness(brightness)
    }
}
