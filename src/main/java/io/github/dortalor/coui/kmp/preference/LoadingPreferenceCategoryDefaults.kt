/*
 * Supplies default margins, spacing and colors for a loading preference category, borrowing the
 * title color from PreferenceCategoryDefaults and the loading text color from the theme.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.theme.COUITheme

object LoadingPreferenceCategoryDefaults {
    val InsideMargin = PaddingValues(horizontal = 32.dp)
    val InsideMarginSmall = PaddingValues(horizontal = 16.dp)

    /**
     * Only Small selects the 16.dp margin; every other type, including the default Large, gets
     * 32.dp.
     */
    fun insideMargin(marginStartType: PreferenceCategoryMarginStartType = PreferenceCategoryMarginStartType.Large): PaddingValues {
        if (marginStartType == PreferenceCategoryMarginStartType.Small) {
            return InsideMarginSmall
        }
        return InsideMargin
    }

    /**
     * Delegating keeps category title colors matching PreferenceCategoryDefaults.
     */
    @Composable
    fun titleColor(titleType: PreferenceCategoryTitleType = PreferenceCategoryTitleType.Small): Color =
        PreferenceCategoryDefaults.titleColor(titleType)

    @Composable
    fun loadingTextColor(): Color =
        COUITheme.colorScheme.labelPrimary

    val LoadingTextSpacing = 4.dp
}
