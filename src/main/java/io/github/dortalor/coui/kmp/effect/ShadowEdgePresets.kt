/*
 * Builds every material's edge and inner-shadow specs from two private factories, so the presets
 * differ only in their alpha and fade inputs. It then lists the StrokeEffectParams strengths that
 * capsules, circles and content buttons use for each theme and state. Every strength keeps a 2.5
 * dp width and angle 0. Most dark variants raise the edge alpha and lower the shadow fade-in, and
 * every disabled one sets fade-out to 0.3 and width scale to 2.
 */
package io.github.dortalor.coui.kmp.effect

/**
 * The shadow-and-edge specs of the materials ([panelEdge], [capsuleShadow] ...), and the stroke
 * strengths that capsules, circles and content buttons draw them with, light and dark.
 */
object ShadowEdgePresets {
    /**
     * The second line alpha is 40% of the first, so alpha 0.5 gives 0.5 and 0.2, and fade fills
     * the second and fourth fade slots; MaterialStrokeParams replaces rectLinePara1 and
     * rectLinePara2 with a panel's own values.
     */
    private fun edge(alpha: Float, fade: Float) = GradientStrokeSpec(
        rectLineSize = floatArrayOf(200f, 200f),
        rectLineColor = floatArrayOf(1f, 1f, 1f),
        rectLineNear = floatArrayOf(0f, 1.5f),
        rectLineFar = floatArrayOf(1.5f, 3f),
        rectLineAlpha = floatArrayOf(alpha, alpha * 0.4f),
        rectLineFade = floatArrayOf(0.05f, fade, 0.55f, fade),
        rectLinePara1 = 0.4f,
        rectLinePara2 = 0f,
    )

    /**
     * The middle fade alpha is half of the outer two, so alpha 0.06 gives 0.06, 0.03, 0.06;
     * MaterialStrokeParams replaces fadeInPara1 and fadeOutPara1 with a panel's own values.
     */
    private fun shadow(alpha: Float, fadeIn: Float, fadeOut: Float) = InnerShadowSpec(
        fadeSize = floatArrayOf(100f, 100f),
        fadeColor = floatArrayOf(0f, 0f, 0f),
        fadeAlpha = floatArrayOf(alpha, alpha * 0.5f, alpha),
        fadeOffset = floatArrayOf(0f, 2f),
        fadeScale = floatArrayOf(1.05f, 1.05f),
        fadeIn = fadeIn,
        fadeInPara1 = 0f,
        fadeInPara2 = 1f,
        fadeOut = fadeOut,
        fadeOutPara1 = 1f,
        fadeOutPara2 = 1f,
    )

    /**
     * Panels get the faintest edge and shadow but the longest fades; capsules and circles share
     * edge alpha 0.6 and shadow alpha 0.08 and differ only in fade, with circles fading shortest.
     */
    val panelEdge: GradientStrokeSpec = edge(alpha = 0.5f, fade = 0.3f)
    val panelShadow: InnerShadowSpec = shadow(alpha = 0.06f, fadeIn = 8f, fadeOut = 16f)
    val capsuleEdge: GradientStrokeSpec = edge(alpha = 0.6f, fade = 0.25f)
    val capsuleShadow: InnerShadowSpec = shadow(alpha = 0.08f, fadeIn = 6f, fadeOut = 12f)
    val circleEdge: GradientStrokeSpec = edge(alpha = 0.6f, fade = 0.2f)
    val circleShadow: InnerShadowSpec = shadow(alpha = 0.08f, fadeIn = 5f, fadeOut = 10f)

    // Stroke strengths: edge alpha, width (dp), angle; shadow fade-in, fade-out, width scale.
    val capsuleLight = StrokeEffectParams(0.25f, 2.5f, 0f, 0.1f, 1f, 1f)
    /**
     * Compared with capsuleLight, edge alpha goes from 0.25 to 0.8 and shadow fade-in from 0.1 to
     * 0.03.
     */
    val capsuleDark = StrokeEffectParams(0.8f, 2.5f, 0f, 0.03f, 1f, 1f)
    val circleLight = StrokeEffectParams(0.25f, 2.5f, 0f, 0.1f, 1f, 1f)
    val circleDark = StrokeEffectParams(0.8f, 2.5f, 0f, 0.03f, 1f, 1f)
    /**
     * One strength for both themes, lying between the light and dark values of the pairs above.
     */
    val capsule7 = StrokeEffectParams(0.4f, 2.5f, 0f, 0.06f, 1f, 1f)
    val circle3 = StrokeEffectParams(0.4f, 2.5f, 0f, 0.06f, 1f, 1f)
    val capsule8Light = StrokeEffectParams(0.3f, 2.5f, 0f, 0.12f, 1f, 1f)
    val capsule8Dark = StrokeEffectParams(0.7f, 2.5f, 0f, 0.04f, 1f, 1f)
    val circle4Light = StrokeEffectParams(0.3f, 2.5f, 0f, 0.12f, 1f, 1f)
    val circle4Dark = StrokeEffectParams(0.7f, 2.5f, 0f, 0.04f, 1f, 1f)
    val capsule9 = StrokeEffectParams(0.5f, 2.5f, 0f, 0.08f, 1f, 1f)
    val circle5 = StrokeEffectParams(0.5f, 2.5f, 0f, 0.08f, 1f, 1f)
    /**
     * The only enabled strength whose width scale exceeds 1.
     */
    val capsule11Light = StrokeEffectParams(0.6f, 2.5f, 0f, 0.15f, 1f, 1.15f)
    val capsule11Dark = StrokeEffectParams(0.8f, 2.5f, 0f, 0.05f, 1f, 1f)
    /**
     * Same values as capsuleLight and capsuleDark.
     */
    val capsule12Light = StrokeEffectParams(0.25f, 2.5f, 0f, 0.1f, 1f, 1f)
    val capsule12Dark = StrokeEffectParams(0.8f, 2.5f, 0f, 0.03f, 1f, 1f)
    val capsule13Light = StrokeEffectParams(0.3f, 2.5f, 0f, 0.1f, 1f, 1f)
    val capsule13Dark = StrokeEffectParams(0.8f, 2.5f, 0f, 0.04f, 1f, 1f)

    // Content buttons: enabled and disabled, light and dark.
    val contentCapsule1Light = StrokeEffectParams(0.25f, 2.5f, 0f, 0.3f, 1f, 1f)
    val contentCapsule1Dark = StrokeEffectParams(0.4f, 2.5f, 0f, 0.2f, 1f, 1f)
    /**
     * Each disabled edge alpha is 30% of its enabled counterpart, here 0.25 × 0.3 = 0.075.
     */
    val contentCapsule1DisabledLight = StrokeEffectParams(0.075f, 2.5f, 0f, 0.09f, 0.3f, 2f)
    val contentCapsule1DisabledDark = StrokeEffectParams(0.12f, 2.5f, 0f, 0.09f, 0.3f, 2f)
    val contentCapsule2Light = StrokeEffectParams(0.3f, 2.5f, 0f, 0.2f, 1f, 1f)
    val contentCapsule2Dark = StrokeEffectParams(0.5f, 2.5f, 0f, 0.1f, 1f, 1f)
    val contentCapsule2DisabledLight = StrokeEffectParams(0.09f, 2.5f, 0f, 0.06f, 0.3f, 2f)
    val contentCapsule2DisabledDark = StrokeEffectParams(0.15f, 2.5f, 0f, 0.03f, 0.3f, 2f)
    val contentCapsule3 = StrokeEffectParams(0.5f, 2.5f, 0f, 0.05f, 1f, 1f)
    val contentCapsule3Disabled = StrokeEffectParams(0.15f, 2.5f, 0f, 0.02f, 0.3f, 2f)
    /**
     * Same values as contentCapsule1 in all four states.
     */
    val contentCapsule4Light = StrokeEffectParams(0.25f, 2.5f, 0f, 0.3f, 1f, 1f)
    val contentCapsule4Dark = StrokeEffectParams(0.4f, 2.5f, 0f, 0.2f, 1f, 1f)
    val contentCapsule4DisabledLight = StrokeEffectParams(0.075f, 2.5f, 0f, 0.09f, 0.3f, 2f)
    val contentCapsule4DisabledDark = StrokeEffectParams(0.12f, 2.5f, 0f, 0.09f, 0.3f, 2f)
    /**
     * Same values as contentCapsule2 in all four states.
     */
    val contentCapsule5Light = StrokeEffectParams(0.3f, 2.5f, 0f, 0.2f, 1f, 1f)
    val contentCapsule5Dark = StrokeEffectParams(0.5f, 2.5f, 0f, 0.1f, 1f, 1f)
    val contentCapsule5DisabledLight = StrokeEffectParams(0.09f, 2.5f, 0f, 0.06f, 0.3f, 2f)
    val contentCapsule5DisabledDark = StrokeEffectParams(0.15f, 2.5f, 0f, 0.03f, 0.3f, 2f)
    /**
     * Light and dark share their values here, and they match contentCapsule3 and
     * contentCapsule3Disabled.
     */
    val contentCapsule6Light = StrokeEffectParams(0.5f, 2.5f, 0f, 0.05f, 1f, 1f)
    val contentCapsule6Dark = StrokeEffectParams(0.5f, 2.5f, 0f, 0.05f, 1f, 1f)
    val contentCapsule6DisabledLight = StrokeEffectParams(0.15f, 2.5f, 0f, 0.02f, 0.3f, 2f)
    val contentCapsule6DisabledDark = StrokeEffectParams(0.15f, 2.5f, 0f, 0.02f, 0.3f, 2f)
}
