/*
 * Holds the navigation bar's shared sizes, animation durations in milliseconds and its background
 * color. Only color depends on the theme, reading COUITheme, so it must be called from a
 * composable; every other member is a fixed constant.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.theme.COUITheme

object NavigationBarDefaults {
    @Composable
    fun color(): Color = COUITheme.colorScheme.bar

    val ItemHeight: Dp = 56.dp
    val HorizontalPadding: Dp = 12.dp
    val HorizontalPaddingWide: Dp = 44.dp // 宽屏幕边距
    val WideLayoutBreakpoint: Dp = 600.dp // 宽屏阈值
    val IconLabelSpacingWide: Dp = 8.dp // 宽屏图标文字间距
    val LabelFontSizeWide: Dp = 14.dp
    val ItemHorizontalPadding: Dp = 2.dp
    val IconSize: Dp = 24.dp
    val IconTopPadding: Dp = 9.dp
    val LabelBottomPadding: Dp = 7.dp // 文字区域底部内边距
    val LabelFontSize: Dp = 10.dp
    val TextFontSize: Dp = 14.dp

    // 动画参数
    val IconFadeDurationMillis: Int = 180
    val HideDurationMillis: Int = 200
    val ShowDurationMillis: Int = 250
    val MenuExitDurationMillis: Int = 100
    val MenuEnterFadeDurationMillis: Int = 100
    val MenuEnterDurationMillis: Int = 350

    val ItemMaskCornerRadius: Dp = 8.dp

    val BadgeDotOffset: Dp = 1.dp // 红点偏移
    val BadgeNumberHorizontalOffset: Dp = 8.dp
    val BadgeNumberVerticalOffset: Dp = 5.dp
}
