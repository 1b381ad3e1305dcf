/*
 * Holds fixed sizes, spacing and font sizes for card button preferences, plus a composable factory
 * that builds CardButtonPreferenceColors from the COUITheme color scheme unless the caller passes
 * its own colors.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.github.dortalor.coui.kmp.theme.COUITheme

object CardButtonPreferenceDefaults {

    /** 卡片圆角。 */
    val CornerRadius = 16.dp

    /** 卡片内边距。 */
    val InsideMargin = PaddingValues(horizontal = 8.dp, vertical = 12.dp)

    /** 标题和图标之间的间距。 */
    val TitleTopMargin = 4.dp

    val TitleFontSize = 12.sp
    val SmallTitleFontSize = 10.sp

    val ColumnSpacing: Dp = 8.dp

    val RowSpacing: Dp = 16.dp

    val Columns: Int = 4

    /**
     * Each default reads COUITheme.colorScheme at call time, so a caller can override one color
     * and keep the others from the theme.
     */
    @Composable
    fun cardButtonPreferenceColors(
        containerColor: Color = COUITheme.colorScheme.cardBackground,
        titleColor: Color = COUITheme.colorScheme.labelPrimary,
        disabledTitleColor: Color = COUITheme.colorScheme.disabledNeutral,
    ): CardButtonPreferenceColors {
        // All three colors are keys, so the same colors object is returned across recompositions
        // until any one of them changes.
        return remember(containerColor, titleColor, disabledTitleColor) {
            CardButtonPreferenceColors(
                containerColor = containerColor,
                titleColor = titleColor,
                disabledTitleColor = disabledTitleColor,
            )
        }
    }
}
