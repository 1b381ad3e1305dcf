/*
 * Holds the colors of an input view card; titleColor(enabled) returns the disabled title color
 * when enabled is false.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

data class InputViewColors(
    val cardColor: Color,
    val titleColor: Color,
    val disabledTitleColor: Color,
    val countColor: Color,
    val errorColor: Color
) {
    internal fun titleColor(enabled: Boolean): Color = if (enabled) {
        titleColor
    } else {
        disabledTitleColor
    }
}
