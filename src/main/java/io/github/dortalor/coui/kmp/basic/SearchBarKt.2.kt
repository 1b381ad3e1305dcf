package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.SpringSpec
import io.github.dortalor.coui.kmp.effect.TouchMotion

@Suppress("SpellCheckingInspection")
internal val StateChangeSpring: SpringSpec<Float> = TouchMotion.spring(0.5f, 0.25f, 0.001f)
private val ActionInitScale: Float = 0 / 50f
private val ActionAlphaRemapProgress: Float = 0 / 50f
private val ActionOffsetPx: Float = 0f
private val ActionBlurPx: Float = 0f

/**
 * Builds the action frame for the given progress. Scale and offset follow the raw progress,
 * so spring overshoot stays visible; the alpha values use the progress clamped to 0..1.
 */
internal fun searchBarActionFrame(
    progress: Float,
    blurred: Boolean,
): SearchBarActionFrame {
    val clamped = progress.coerceIn(0f, 1f)
    // This goes negative when the spring overshoots past 1. Translation keeps that sign, but the
    // blur radius clamps it at zero.
    val cleanUp = 1f - progress
    return SearchBarActionFrame(
        scale = ActionInitScale + (1f - ActionInitScale) * progress,
        translationXPx = ActionOffsetPx * cleanUp,
        alpha = if (blurred) {
            remapAlphaProgress(clamped, ActionAlphaRemapProgress)
        } else {
            clamped
        },
        textAlpha = if (blurred) clamped else 1f,
        blurRadiusPx = if (blurred) cleanUp.coerceAtLeast(0f) * ActionBlurPx else 0f,
    )
}

/**
 * A zero or negative limit returns 1 instead of dividing by it. Below a positive limit, alpha
 * ramps linearly: progress 0.1 with limit 0.2 gives 0.5.
 */
private fun remapAlphaProgress(progress: Float, limit: Float): Float =
    if (progress < limit && limit > 0f) progress / limit else 1f
