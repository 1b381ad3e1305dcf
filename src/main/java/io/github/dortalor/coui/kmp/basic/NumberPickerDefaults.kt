/*
 * Supplies size constants, a sentinel value and a long-press step interval for a number picker. It
 * also builds a NumberPickerColors from two theme label colors, remembered and rebuilt only when
 * either color changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.theme.COUITheme

object NumberPickerDefaults {
    val IgnoredValue = Int.MIN_VALUE
    val MinWidth = 80.dp
    val pickersMaxWidth = 640.dp
    val itemHeight = 45.dp
    val SelectedTextSize = 20.dp
    val UnselectedTextSize = 16.dp
    val UnitTextSize = 14.dp

    val LongPressStepInterval = 300L

    @Composable
    fun colors(
        selectedTextColor: Color = COUITheme.colorScheme.labelPrimary,
        unselectedTextColor: Color = COUITheme.colorScheme.labelTertiary,
    ): NumberPickerColors = remember(selectedTextColor, unselectedTextColor) {
        NumberPickerColors(selectedTextColor, unselectedTextColor)
    }
}
