/*
 * Holds title and error colors; titleColor(enabled) picks the enabled or disabled title color,
 * while errorColor is read directly.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.ui.graphics.Color

data class InputPreferenceColors(
    val titleColor: Color,
    val disabledTitleColor: Color,
    val errorColor: Color,
) {
    internal fun titleColor(
        enabled: Boolean,
    ): Color = if (enabled) titleColor else disabledTitleColor
}
