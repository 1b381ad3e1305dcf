package io.github.dortalor.coui.kmp.effect

import androidx.compose.runtime.Immutable

/**
 * The strengths a shadow-and-edge stroke is drawn with over its [GradientStrokeSpec] and
 * [InnerShadowSpec]: the edge line's alpha, width (dp) and angle (a fraction of the perimeter), and
 * the inner shadow's fade-in and fade-out alpha scales and its width scale.
 */
@Immutable
data class StrokeEffectParams(
    val edgeAlpha: Float,
    val edgeWidth: Float,
    val edgeAngle: Float,
    val shadowFadeIn: Float,
    val shadowFadeOut: Float,
    val shadowFadeScale: Float,
)
