/*
 * Holds one color for the enabled state and one for the disabled state, and picks between them
 * from the enabled flag.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.ui.graphics.Color

data class EndActionColors(
    private val color: Color,
    private val disabledColor: Color,
) {
    internal fun color(
        enabled: Boolean,
    ): Color = if (enabled) color else disabledColor
}
