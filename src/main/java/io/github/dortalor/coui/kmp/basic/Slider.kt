package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The Float divisor keeps this at about 1.333; with 3 written as an Int, the division would
 * truncate to 1.
 */
private const val ThumbPressedScale = 4 / 3f
private const val ThumbRadiusRatio = 0.3f
private const val TrackEnlargeScale = 1.4f
/**
 * With the 1.4 enlarge scale, this works out to 0.7.
 */
val TrackCapInsetRatio = TrackEnlargeScale / 2f
/**
 * The no-bouncy damping ratio is 1, so the track size settles without overshoot.
 */
val TrackEnlargeAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 157.91f)
const val TrackMinEnlargeFraction = 0.5f

/**
 * Damping below 1 lets the thumb overshoot slightly as it grows, while shrinking uses critical
 * damping and settles without overshoot.
 */
private val ThumbEnlargeAnimationSpec = spring<Float>(0.7f, 157.91f)
private val ThumbShrinkAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 157.91f)

private val ClickAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 438.65f)

private val FollowHandAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 1754.6f)

const val SectionSnapShare = 0.4f

const val SectionDirectionThreshold = 0.5f

const val SectionTruncateBias = 0.1f

private val AccelerateDecelerateEasing = Easing { fraction ->
    FastOutSlowInEasing.transform(fraction)
}

val SectionDragSnapAnimationSpec: TweenSpec<Float> =
    tween(
        durationMillis = 100,
        delayMillis = 0,
        easing = CubicBezierEasing(0.0f, 0.0f, 0.25f, 1.0f)
    )

val SectionReleaseAnimationSpec: TweenSpec<Float> =
    tween(durationMillis = 150, delayMillis = 0, easing = AccelerateDecelerateEasing)

private val SectionTransitionAnimationSpec: TweenSpec<Float> =
    tween(durationMillis = 200, delayMillis = 0, easing = AccelerateDecelerateEasing)

const val SeekBarFeedbackResolution: Int = 100

private const val MiddleHoldDistance = 20f

private const val MiddleSnapFraction = 0.005f

private const val MiddleHoldTolerance = 0.0001f

private const val VerticalClickDurationPerRange = 483f

private const val VerticalClickMinDuration = 150

private const val VerticalEnlargeDuration = 183

private const val FlingMinVelocity = 100f

const val FlingMaxVelocity = 8000f

private val FlingDecayAnimationSpec = exponentialDecay<Float>(frictionMultiplier = 3.5714288f)

val GlitterAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 109.66f)

/**
 * Fades from fully transparent white to white at alpha 0xA0, about 63 percent opacity.
 */
private val GlitterColors = listOf(Color(0x00FFFFFF), Color(0xA0FFFFFF))

/**
 * Built once here so the reversed order is not allocated again on each use.
 */
private val GlitterColorsReversed: List<Color> = GlitterColors.reversed()

val GlassTextureAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 438.65f)

val GlassSolidFadeOutAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 157.91f)

val GlassSolidFadeInAnimationSpec = spring<Float>(Spring.DampingRatioNoBouncy, 438.65f)

private val GlassGradientTop = Color(0x8CFFFFFF)

private val GlassGradientBottom = Color(0xE6FFFFFF)

private val GlassFill = Color(0x77FFFFFF)

private const val GlassRimHalfStroke = 5f

private const val GlassRimSigma = 3.3867502f

// Half stroke plus three sigma of blur
private const val GlassRimReach = GlassRimHalfStroke + GlassRimSigma * 3f

private val ThumbShadowRadius = 4.dp
private val ThumbShadowOffsetY = 2.dp
