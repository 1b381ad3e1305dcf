/*
 * Default sizes, margins and colors for a bottom sheet panel. The dimensions are fixed constants.
 * The two colors are composable getters that read the current COUITheme color scheme each time
 * they are accessed, so they follow whichever theme is in effect where they are read.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * 为 [BottomSheet] 提供默认的 UI 配置。
 */
object BottomSheetDefaults {
    /** 面板顶部圆角 */
    val cornerRadius: Dp = 45.dp

    /**
     * 面板最大宽度
     * 默认无限制，由系统布局约束
     */
    val maxWidth: Dp = Dp.Infinity

    /** 面板最大宽度 */
    val PanelMaxWidth: Dp = 540.dp

    /** 判定大屏设备的宽度阈值 */
    val LargeScreenWidthThreshold: Dp = 600.dp

    /** 大屏时面板距离屏幕底部的边距 */
    val LargeScreenMarginBottom: Dp = 64.dp

    /** 拖拽手柄显示时的占位高度 */
    val DragHandleShownHeight: Dp = 16.dp

    /** 拖拽手柄隐藏时的占位高度 */
    val DragHandleHiddenHeight: Dp = 10.dp

    /** 外边距 */
    val outsideMargin = DpSize(0.dp, 0.dp)

    /** 内容区域内边距 */
    val insideMargin = DpSize(0.dp, 0.dp)

    /** 面板背景颜色 */
    val backgroundColor: Color
        /**
         * This getter can only be read from composable code, because it reads COUITheme's color
         * scheme during composition.
         */
        @Composable get() = COUITheme.colorScheme.surface

    /** 拖拽手柄颜色 */
    val dragHandleColor: Color
        /**
         * Like the background color, this is read from the theme at the call site rather than
         * stored.
         */
        @Composable get() = COUITheme.colorScheme.dragHandle
}
