/*
 * Provides sizing constants for the selection panel of a list preference and builds its
 * ListPreferenceColors from the active COUITheme. Each of the six colors defaults to a theme role.
 * Text and summary share disabledNeutral for their disabled state, while the indicator uses the
 * separate disable role. The builder is composable because those defaults read the theme, and its
 * result is cached by remember.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Default values for [ListPreference].
 */
object ListPreferenceDefaults {

    val panelInsideMargin: DpSize = DpSize(24.dp, 0.dp)
    val panelItemMinHeight = 48.dp
    val panelItemVerticalPadding = 10.dp
    val panelItemIndicatorSpacing = 16.dp
    val panelItemSummarySpacing = 2.dp
    val checkIconSize = 24.dp
    val buttonBarTopPadding = 6.dp
    val buttonBarBottomPadding = 12.dp

    @Composable
    fun listPreferenceColors(
        itemTextColor: Color = COUITheme.colorScheme.labelPrimary,
        disabledItemTextColor: Color = COUITheme.colorScheme.disabledNeutral,
        itemSummaryColor: Color = COUITheme.colorScheme.labelSecondary,
        disabledItemSummaryColor: Color = COUITheme.colorScheme.disabledNeutral,
        selectedIndicatorColor: Color = COUITheme.colorScheme.primary,
        disabledSelectedIndicatorColor: Color = COUITheme.colorScheme.disable,
    ): ListPreferenceColors {
        // All six colors are keys, so changing any single argument produces a fresh
        // ListPreferenceColors. Identical arguments return the previously remembered instance.
        return remember(
            itemTextColor,
            disabledItemTextColor,
            itemSummaryColor,
            disabledItemSummaryColor,
            selectedIndicatorColor,
            disabledSelectedIndicatorColor,
        ) {
            ListPreferenceColors(
                itemTextColor = itemTextColor,
                disabledItemTextColor = disabledItemTextColor,
                itemSummaryColor = itemSummaryColor,
                disabledItemSummaryColor = disabledItemSummaryColor,
                selectedIndicatorColor = selectedIndicatorColor,
                disabledSelectedIndicatorColor = disabledSelectedIndicatorColor,
            )
        }
    }
}
