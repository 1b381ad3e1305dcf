package io.github.dortalor.coui.kmp.effect

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

/**
 * A panel's material stroke: its [edge] and [shadow] specs with the panel's own fade and
 * line parameters put in, the line [weight], and how strong the line shows
 * ([cornerRadiusFraction]).
 */
@Immutable
class MaterialStrokeParams(
    edge: GradientStrokeSpec,
    shadow: InnerShadowSpec,
    val weight: Dp,
    val cornerRadiusFraction: Float,
    fadeInPara1: Float,
    fadeOutPara1: Float,
    rectLinePara1: Float,
    rectLinePara2: Float,
) {
    val edge = GradientStrokeSpec(
        edge.rectLineSize, edge.rectLineColor, edge.rectLineNear, edge.rectLineFar,
        edge.rectLineAlpha, edge.rectLineFade, rectLinePara1, rectLinePara2,
    )
    val shadow = InnerShadowSpec(
        shadow.fadeSize, shadow.fadeColor, shadow.fadeAlpha, shadow.fadeOffset, shadow.fadeScale,
        shadow.fadeIn, fadeInPara1, shadow.fadeInPara2, shadow.fadeOut, fadeOutPara1, shadow.fadeOutPara2,
    )

    /** Width of the edge line. */
    val lineWidth: Dp get() = weight

    /** Alpha scale of the edge line. */
    val lineAlpha: Float get() = cornerRadiusFraction

    /** Where the edge line's light sits, as a fraction of the perimeter. */
    val lineAngle: Float get() = 0f

    /** The inner shadow keeps its spec's width and alphas. */
    val fadeWidthScale: Float get() = 1f
    val fadeAlphaIn: Float get() = 1f
    val fadeAlphaOut: Float get() = 1f
}
