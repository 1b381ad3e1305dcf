/*
 * Supplies fixed corner radii, paddings and spacings for the small and large entrance card
 * layouts, plus a composable factory that resolves CardEntrancePreferenceColors from COUITheme.
 * Values with a Small or Large prefix belong to the matching layout, while ColumnSpacing is shared
 * by both. The color defaults are read from the theme at call time, so a caller can override any
 * single color and keep the rest from the theme.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.theme.COUITheme

/** 入口卡片默认值。 */
object CardEntrancePreferenceDefaults {
    /** `CardEntranceType.Small` 的圆角。 */
    val SmallCornerRadius = 12.dp

    /** `CardEntranceType.Large` 的圆角。 */
    val LargeCornerRadius = 16.dp

    /** 小型入口卡片内容的内边距。 */
    val SmallInsideMargin = PaddingValues(16.dp)

    /** 标准入口卡片内容的内边距。 */
    val LargeInsideMargin = PaddingValues(start = 16.dp, top = 20.dp, end = 12.dp, bottom = 20.dp)

    /** 小型布局中图标与标题的间距。 */
    val SmallTitleTopMargin = 12.dp

    /** 小型布局中标题与说明的间距。 */
    val SmallSummaryTopMargin = 4.dp

    /** 标准布局中图标列和文本列的间距。 */
    val LargeIconSpacing = 16.dp

    /** 标准布局中标题与说明的间距。 */
    val LargeSummaryTopMargin = 3.dp

    /** 多列布局的列间距。 */
    val ColumnSpacing: Dp = 8.dp

    /** 小型卡片多列布局的行间距。 */
    val SmallRowSpacing: Dp = 8.dp

    /** 标准卡片多列布局的行间距。 */
    val LargeRowSpacing: Dp = 16.dp

    /** 从当前 COUI 主题解析入口卡片颜色。 */
    @Composable
    fun cardEntrancePreferenceColors(
        containerColor: Color = COUITheme.colorScheme.cardBackground,
        titleColor: Color = COUITheme.colorScheme.labelPrimary,
        summaryColor: Color = COUITheme.colorScheme.labelSecondary,
        statusOnSummaryColor: Color = COUITheme.colorScheme.primary,
        disabledColor: Color = COUITheme.colorScheme.disabledNeutral,
    ): CardEntrancePreferenceColors {
        // All five colors are keys, so a change to any one of them, such as the theme's primary
        // changing statusOnSummaryColor, builds a new colors object. Otherwise the cached instance
        // is reused across recompositions.
        return remember(
            containerColor,
            titleColor,
            summaryColor,
            statusOnSummaryColor,
            disabledColor,
        ) {
            CardEntrancePreferenceColors(
                containerColor = containerColor,
                titleColor = titleColor,
                summaryColor = summaryColor,
                statusOnSummaryColor = statusOnSummaryColor,
                disabledColor = disabledColor,
            )
        }
    }
}
