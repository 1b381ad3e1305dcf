package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Shared sizes, text styles and colors for chips. Each corner radius is half its minimum height
 * (16 of 32, 14 of 28), so a chip at minimum height has fully rounded ends. The style and color
 * functions are composable because they read COUITheme during composition.
 */
object ChipDefaults {

    /**
     * 最小宽度
     */
    val minWidth = 52.dp

    /**
     * 最小高度
     */
    val minHeight = 32.dp

    /**
     * 最大宽度
     */
    val maxWidth = 300.dp

    /**
     * 文本最大宽度
     */
    val textMaxWidth = 200.dp

    /**
     * 圆角半径
     */
    val cornerRadius = 16.dp

    /**
     * 图标大小
     */
    val iconSize = 16.dp

    /**
     * 图标与文本间距
     */
    val iconSpacing = 4.dp

    /**
     * 内边距
     */
    val insideMargin = PaddingValues(
        horizontal = 12.dp,
    )

    /**
     * 建议 Chip 最小高度
     * Suggestion Chip min height
     */
    val suggestionMinHeight = 28.dp

    /**
     * 建议 Chip 圆角半径
     * Suggestion Chip corner radius
     */
    val suggestionCornerRadius = 14.dp

    /**
     * 建议 Chip 图标大小
     * Suggestion Chip icon size
     */
    val suggestionIconSize = 14.dp

    /**
     * 关闭图标大小
     * Close icon size
     */
    val closeIconSize = 12.dp

    /**
     * 关闭图标左侧内边距
     * Close icon start inside margin
     */
    val closeIconStartPadding = 8.dp

    /**
     * 关闭图标右侧内边距
     * Close icon end inside margin
     */
    val closeIconEndPadding = 8.dp

    /**
     * 数量与关闭图标间距
     * Count and close icon spacing
     */
    val countSpacing = 2.dp

    /**
     * 可折叠动作大小
     * Collapsible action size
     */
    val collapsableSize = 28.dp

    /**
     * 可折叠动作图标大小
     * Collapsible action icon size
     */
    val collapsableIconSize = 16.dp

    /**
     * 文本样式
     */
    @Composable
    fun textStyle(): TextStyle = COUITheme.textStyles.bodyM

    /**
     * 建议 Chip 文本样式
     */
    @Composable
    fun suggestionTextStyle(): TextStyle = COUITheme.textStyles.bodyXS

    /**
     * 记住 Chip 颜色。
     * Remember chip colors.
     */
    @Composable
    fun chipColors(
        containerColor: Color = COUITheme.colorScheme.container8,
        selectedContainerColor: Color = COUITheme.colorScheme.primary,
        disabledContainerColor: Color = COUITheme.colorScheme.container8,
        selectedDisabledContainerColor: Color = COUITheme.colorScheme.disable,
        contentColor: Color = COUITheme.colorScheme.labelPrimary,
        selectedContentColor: Color = COUITheme.colorScheme.onPrimary,
        disabledContentColor: Color = COUITheme.colorScheme.disabledChipText,
        selectedDisabledContentColor: Color = COUITheme.colorScheme.disabledOnPrimaryButton,
        countColor: Color = COUITheme.colorScheme.labelSecondary,
        closeIconColor: Color = COUITheme.colorScheme.labelSecondary,
    ): ChipColors = remember(
        containerColor,
        selectedContainerColor,
        disabledContainerColor,
        selectedDisabledContainerColor,
        contentColor,
        selectedContentColor,
        disabledContentColor,
        selectedDisabledContentColor,
        countColor,
        closeIconColor,
    ) {
        // Keyed on all ten colors, so the same ChipColors instance is reused across recompositions
        // until any one of them changes. The defaults come from COUITheme.colorScheme, so a theme
        // change yields new keys and a rebuilt instance. By default an unselected disabled chip
        // keeps the normal container color and differs only in content color.
        ChipColors(
            containerColor = containerColor,
            selectedContainerColor = selectedContainerColor,
            disabledContainerColor = disabledContainerColor,
            selectedDisabledContainerColor = selectedDisabledContainerColor,
            contentColor = contentColor,
            selectedContentColor = selectedContentColor,
            disabledContentColor = disabledContentColor,
            selectedDisabledContentColor = selectedDisabledContentColor,
            countColor = countColor,
            closeIconColor = closeIconColor,
        )
    }
}
