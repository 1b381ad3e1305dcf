package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * 统一的下拉选择项样式配置。
 * 用于定义项目内 Dropdown 组件的默认颜色与排版规范。
 *
 * Unified style configuration for dropdown items.
 * Defines default colors and layout specs for Dropdown components.
 */
object DropdownDefaults {

    /**
     * 下拉分组之间的分割线颜色。
     * Divider color between dropdown groups.
     */
    val popupGroupDividerColor: Color
        /**
         * Reads the current theme, so this color is only available during composition and follows
         * theme changes.
         */
        @Composable
        get() = COUITheme.colorScheme.divider

    val popupGroupDividerThickness: Dp = 12.dp

    val popupGroupDividerLineThickness: Dp = 0.5.dp

    val popupGroupDividerMargin: Dp = 20.dp

    /**
     * A 40.dp cell around the 24.dp icon leaves (40 - 24) / 2 = 8.dp on each side.
     */
    val horizontalIconCellSize: Dp = 40.dp

    val horizontalIconSize: Dp = 24.dp

    val horizontalIconEdgeMargin: Dp = 12.dp

    val horizontalIconSpacing: Dp = 8.dp

    val horizontalTextEdgeMargin: Dp = 8.dp

    val horizontalTextSpacing: Dp = 4.dp

    val horizontalMinSpacing: Dp = 4.dp

    /**
     * With horizontalTextMinHeight, the minimum text cell is 52.dp by 40.dp, the same height as
     * the icon cell.
     */
    val horizontalTextMinWidth: Dp = 52.dp

    val horizontalTextMinHeight: Dp = 40.dp

    val horizontalTextPadding: Dp = 6.dp

    val horizontalIconTitleGap: Dp = 4.dp

    val horizontalIconMaskRadius: Dp = 17.dp

    val horizontalTextMaskRadius: Dp = 23.dp

    val iconEndPadding: Dp = 12.dp

    val checkIconStartPadding: Dp = 8.dp



    /**
     * 创建下拉项的颜色配置。
     * Create color configuration for dropdown items.
     */
    @Composable
    fun dropdownColors(
        contentColor: Color = COUITheme.colorScheme.labelPrimary,
        summaryColor: Color = COUITheme.colorScheme.labelSecondary,
        containerColor: Color = Color.Transparent,
        selectedContentColor: Color = COUITheme.colorScheme.labelPrimary,
        selectedSummaryColor: Color = COUITheme.colorScheme.labelSecondary,
        selectedContainerColor: Color = Color.Transparent,
        selectedIndicatorColor: Color = COUITheme.colorScheme.labelPrimary,
        disabledContentColor: Color = COUITheme.colorScheme.disabledNeutral,
        alertContentColor: Color = COUITheme.colorScheme.error,
        headerColor: Color = COUITheme.colorScheme.labelSecondary,
        submenuIndicatorColor: Color = COUITheme.colorScheme.labelTertiary,
    ): DropdownColors = rememberDropdownColorsImpl(
        contentColor,
        summaryColor,
        containerColor,
        selectedContentColor,
        selectedSummaryColor,
        selectedContainerColor,
        selectedIndicatorColor,
        disabledContentColor,
        alertContentColor,
        headerColor,
        submenuIndicatorColor,
    )

    /**
     * 弹窗内使用的下拉项颜色配置。
     * Dropdown item colors for dialogs.
     */
    @Composable
    fun dialogDropdownColors(
        contentColor: Color = COUITheme.colorScheme.labelPrimary,
        summaryColor: Color = COUITheme.colorScheme.labelSecondary,
        containerColor: Color = Color.Transparent,
        selectedContentColor: Color = COUITheme.colorScheme.primaryText,
        selectedSummaryColor: Color = COUITheme.colorScheme.primaryText,
        selectedContainerColor: Color = COUITheme.colorScheme.secondary,
        selectedIndicatorColor: Color = COUITheme.colorScheme.primary,
        disabledContentColor: Color = COUITheme.colorScheme.disabledNeutral,
        alertContentColor: Color = COUITheme.colorScheme.error,
        headerColor: Color = COUITheme.colorScheme.labelSecondary,
        submenuIndicatorColor: Color = COUITheme.colorScheme.labelTertiary,
    ): DropdownColors = rememberDropdownColorsImpl(
        contentColor,
        summaryColor,
        containerColor,
        selectedContentColor,
        selectedSummaryColor,
        selectedContainerColor,
        selectedIndicatorColor,
        disabledContentColor,
        alertContentColor,
        headerColor,
        submenuIndicatorColor,
    )

    /**
     * The regular item minimum is 50.dp, while popup items use the lower 40.dp popupItemMinHeight.
     */
    val minHeight = 50.dp
    val minWidth = 200.dp
    val popupItemMinHeight = 40.dp
    val checkIconSize = 24.dp
    /**
     * The arrow is 14.dp wide but 24.dp tall, matching the height of checkIconSize and the square
     * chevronSize.
     */
    val arrowSize = DpSize(14.dp, 24.dp)
    val chevronSize = DpSize(24.dp, 24.dp)
    val iconMinSize = 20.dp
    val maxItemTextWidth = 248.dp
    val insideHorizontalPadding = 20.dp
    /**
     * The dialog padding is 8.dp wider than InsideHorizontalPadding: 28.dp versus 20.dp.
     */
    val dialogHorizontalPadding = 28.dp
    val middleVerticalPadding = 8.dp
    val popupHeaderTopPadding = 4.dp
    val hintMaxWidth = 40.dp

    val hintEndPadding = 4.dp

    /**
     * A title gets 3 lines alone and 2 with a summary, so with summaryMaxLines the pair stays
     * within 4 lines.
     */
    val titleMaxLines = 3
    val titleWithSummaryMaxLines = 2
    val summaryMaxLines = 2
    val headerMaxLines = 2
}
