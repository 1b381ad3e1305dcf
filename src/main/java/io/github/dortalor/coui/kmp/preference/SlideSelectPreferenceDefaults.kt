/*
 * Supplies default dimensions and a remembered color set, with each color defaulting to a theme
 * color that the caller can override.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.theme.COUITheme

object SlideSelectPreferenceDefaults {

    val SelectionTextPaddingStart = 8.dp

    val SelectionTextMaxWidth = 162.dp

    val IndicatorMarginStart = 16.dp

    val IndicatorSize = 24.dp

    @Composable
    fun slideSelectPreferenceColors(
        selectionTextColor: Color = COUITheme.colorScheme.labelSecondary,
        disabledSelectionTextColor: Color = COUITheme.colorScheme.labelTertiary,
        indicatorColor: Color = COUITheme.colorScheme.labelTertiary,
        disabledIndicatorColor: Color = indicatorColor.copy(
            alpha = indicatorColor.alpha * 0.5f
        )
    ): SlideSelectPreferenceColors = remember(
        selectionTextColor,
        disabledSelectionTextColor,
        indicatorColor,
        disabledIndicatorColor,
    ) {
        SlideSelectPreferenceColors(
            selectionTextColor = selectionTextColor,
            disabledSelectionTextColor = disabledSelectionTextColor,
            indicatorColor = indicatorColor,
            disabledIndicatorColor = disabledIndicatorColor,
        )
    }
}
