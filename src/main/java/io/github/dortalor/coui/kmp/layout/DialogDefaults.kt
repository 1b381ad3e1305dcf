/*
 * Holds the fixed sizes for standard dialogs and works out size limits from the current window.
 * isLargeScreen reads the window's dp size from LocalWindowInfo and tests it in both orientations
 * with isExpandedWindow. titleMaxHeight lowers the title area's cap as the window gets shorter.
 * The color functions read the current COUITheme color scheme, so they, like the window-based
 * functions, can only be called from a composable.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * 标准对话框的默认配置值与默认颜色。
 *
 * - [titleColor]：等同 [labelPrimary]，对话框标题颜色。
 * - [summaryColor]：等同 [labelSecondary]，次级消息与按钮次级文字颜色。
 * - [backgroundColor]：等同 [COUITheme.colorScheme.surface]（随明暗主题切换）。
 */
object DialogDefaults {
    // ========== 自定义内容配置 ==========
    /**
     * 自定义内容区域下方的默认间距
     */
    val customContentPaddingBottom: Dp = 8.dp

    /**
     * 对话框滚动内容在上下边缘的默认淡出长度
     */
    val scrollFadeLength: Dp = 32.dp

    // ========== 布局配置 ==========
    /**
     * 对话框圆角半径。
     */
    val cornerRadius: Dp = 45.dp

    /**
     * 标准对话框最大宽度。
     */
    val maxWidth: Dp = 360.dp

    /**
     * 标准对话框最大高度。
     */
    val maxHeight: Dp = 600.dp

    /**
     * 对话框外边距：横向 16.dp、纵向 32.dp。
     */
    val outsideMargin: DpSize = DpSize(16.dp, 32.dp)

    /**
     * 底部导航栏额外预留空间。
     */
    val marginBottomWithNavigationBar: Dp = 60.dp

    /**
     * 对话框内边距。
     */
    val insideMargin: DpSize = DpSize(24.dp, 24.dp)

    /**
     * 按钮区域最小高度。
     */
    val ButtonBarMinHeight: Dp = 44.dp

    /**
     * 按钮区域内边距：横向 12.dp、纵向 4.dp。
     */
    val buttonBarInsideMargin: PaddingValues = PaddingValues(
        horizontal = 12.dp,
        vertical = 4.dp
    )

    /**
     * 是否为大屏（平板）。
     *
     * 窗口在任一朝向下满足以下条件即视为大屏：
     * 宽度 ≥ 840dp 且高度 ≥ 480dp，并且高度 < 900dp、高度 ≤ 宽度或宽度 ≥ 960dp 三者之一成立。
     */
    @Composable
    internal fun isLargeScreen(): Boolean {
        val windowInfo = LocalWindowInfo.current
        // containerDpSize already gives the window size in dp, so the fixed dp thresholds below
        // compare against it directly with no density conversion.
        val width = windowInfo.containerDpSize.width
        val height = windowInfo.containerDpSize.height
        // 尝试两种朝向：[width, height] 与 [height, width]。
        return isExpandedWindow(width, height) || isExpandedWindow(height, width)
    }

    /**
     * Requires a wide enough and tall enough window, plus one of three shape conditions; for
     * example, 900x600 passes because 600 < 900, while a portrait 800x1280 fails here but passes
     * on the swapped call (1280, 800), since 800 ≥ 480 and 800 < 900.
     */
    private fun isExpandedWindow(width: Dp, height: Dp): Boolean =
        width >= 840.dp && height >= 480.dp && (height < 900.dp || height <= width || width >= 960.dp)

    /**
     * 标题区域基于当前窗口高度的最大显示高度。
     */
    @Composable
    internal fun titleMaxHeight(): Dp {
        val windowInfo = LocalWindowInfo.current
        val height = windowInfo.containerDpSize.height
        // Checks run from the largest threshold down, so the first match wins and each bound is
        // inclusive: a height of exactly 560dp gives 160dp, 400dp gives 120dp, and 250dp falls
        // through to 80dp.
        return when {
            height >= 560.dp -> 160.dp
            height >= 300.dp -> 120.dp
            else -> 80.dp
        }
    }

    /**
     * 默认标题颜色。
     */
    @Composable
    fun titleColor(): Color = COUITheme.colorScheme.labelPrimary

    /**
     * 默认消息和次级按钮颜色。
     */
    @Composable
    fun summaryColor(): Color = COUITheme.colorScheme.labelSecondary

    /**
     * 默认背景颜色。
     */
    @Composable
    fun backgroundColor(): Color = COUITheme.colorScheme.surface
}
