/*
 * Holds one blur style: pixel radius, mix color, blend color and blend mode.
 */
package io.github.dortalor.coui.kmp.blur

import androidx.compose.ui.graphics.Color

data class MaterialBlurStyle(
    val blurRadiusPx: Float,
    val mixColor: Color,
    val blendColor: Color,
    val blendMode: MaterialBlendMode
)
