/*
 * Supplies fixed spacing and text-size constants for an input preference and builds its colors
 * from the active COUITheme color scheme. The color builder must be called from a composition,
 * because its defaults read the theme and its result is kept with remember.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Default values for [InputPreference].
 */
object InputPreferenceDefaults {

    val insideMargin: PaddingValues = PaddingValues(horizontal = 16.dp)

    val titlePaddingTop = 10.dp
    val titlePaddingBottom = 4.dp
    val titleMinHeight = 22.dp

    val fieldPaddingVertical = 13.dp
    val fieldPaddingBottomWithTitle = 11.dp

    val errorFontSize = 10.sp
    val errorPaddingVertical = 4.dp

    @Composable
    fun inputPreferenceColors(
        titleColor: Color = COUITheme.colorScheme.labelPrimary,
        disabledTitleColor: Color = COUITheme.colorScheme.disabledNeutral,
        errorColor: Color = COUITheme.colorScheme.error,
    ): InputPreferenceColors {
        // All three colors are remember keys. A changed argument yields a new
        // InputPreferenceColors, while unchanged ones reuse the cached instance across
        // recompositions.
        return remember(titleColor, disabledTitleColor, errorColor) {
            InputPreferenceColors(
                titleColor = titleColor,
                disabledTitleColor = disabledTitleColor,
                errorColor = errorColor,
            )
        }
    }

}
