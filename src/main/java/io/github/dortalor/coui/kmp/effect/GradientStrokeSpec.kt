package io.github.dortalor.coui.kmp.effect

/**
 * Gradient stroke shader uniform data.
 */
class GradientStrokeSpec(
    val rectLineSize: FloatArray,
    val rectLineColor: FloatArray,
    val rectLineNear: FloatArray,
    val rectLineFar: FloatArray,
    val rectLineAlpha: FloatArray,
    val rectLineFade: FloatArray,
    val rectLinePara1: Float,
    val rectLinePara2: Float,
)
