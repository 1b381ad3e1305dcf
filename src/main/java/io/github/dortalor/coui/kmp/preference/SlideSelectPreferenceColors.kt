/*
 * Stores enabled and disabled colors for selection text and an indicator, and picks one by enabled
 * state.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.ui.graphics.Color

data class SlideSelectPreferenceColors(
    private val selectionTextColor: Color,
    private val disabledSelectionTextColor: Color,
    private val indicatorColor: Color,
    private val disabledIndicatorColor: Color,
) {
    /**
     * Each lookup returns the enabled color when enabled is true and the disabled one otherwise.
     */
    internal fun selectionTextColor(enabled: Boolean): Color {
        return if (enabled) selectionTextColor else disabledSelectionTextColor
    }

    internal fun indicatorColor(enabled: Boolean): Color {
        return if (enabled) indicatorColor else disabledIndicatorColor
    }
}
