package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.Dp

/**
 * 提示条背景 squircle 的圆角半径与权重。
 */
internal class TopTipsCorner(
    val radius: Dp,
    val weight: Float,
)
