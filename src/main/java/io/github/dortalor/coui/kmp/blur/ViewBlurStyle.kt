package io.github.dortalor.coui.kmp.blur

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color

/**
 * 视图模糊样式：模糊半径与两层混合颜色及其混合模式。
 */
public data class ViewBlurStyle(
    val blurRadiusPx: Float,
    val layer1: Color,
    val mode1: BlendMode,
    val layer2: Color,
    val mode2: BlendMode,
)
