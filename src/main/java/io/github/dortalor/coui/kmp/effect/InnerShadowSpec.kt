package io.github.dortalor.coui.kmp.effect

/**
 * Inner shadow shader uniform data.
 */
class InnerShadowSpec(
    val fadeSize: FloatArray,
    val fadeColor: FloatArray,
    val fadeAlpha: FloatArray,
    val fadeOffset: FloatArray,
    val fadeScale: FloatArray,
    val fadeIn: Float,
    val fadeInPara1: Float,
    val fadeInPara2: Float,
    val fadeOut: Float,
    val fadeOutPara1: Float,
    val fadeOutPara2: Float,
)
