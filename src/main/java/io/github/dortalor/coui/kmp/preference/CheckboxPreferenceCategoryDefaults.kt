/*
 * Holds padding values for a checkbox preference category and maps a margin-start type to one of
 * them. The title color is taken from PreferenceCategoryDefaults.titleColor, so it follows the
 * same rule as plain categories.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

public object CheckboxPreferenceCategoryDefaults {
    public val InsideMargin: PaddingValues = PaddingValues(horizontal = 32.dp)

    public val InsideMarginSmall: PaddingValues = PaddingValues(horizontal = 16.dp)

    public val CheckboxVerticalPadding: Dp = 9.dp

    @Composable
    public fun titleColor(
        titleType: PreferenceCategoryTitleType = PreferenceCategoryTitleType.Small,
    ): Color = PreferenceCategoryDefaults.titleColor(titleType)

    public fun insideMargin(
        marginStartType: PreferenceCategoryMarginStartType = PreferenceCategoryMarginStartType.Large,
    ): PaddingValues {
        // Only Small gives the 16.dp horizontal padding; Large and every other value fall to the
        // 32.dp default.
        return if (marginStartType == PreferenceCategoryMarginStartType.Small) {
            InsideMarginSmall
        } else {
            InsideMargin
        }
    }
}
