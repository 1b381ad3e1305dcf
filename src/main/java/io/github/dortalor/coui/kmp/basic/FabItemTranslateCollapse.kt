package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

// ═══════════════════════════════════════════════════════════════════════════════
// Collapse — item slides away, button and label fade out
// ═══════════════════════════════════════════════════════════════════════════════

/**
 * Slide translation: slide out to [slideOutOffset] if [slideOut], otherwise
 * collapse to [collapsedOffset].
 */
internal suspend fun Animatable<Float, AnimationVector1D>.fabItemTranslateCollapse(
    slideOut: Boolean,
    slideOutOffset: Float,
    collapsedOffset: Float,
    duration: Int,
) = animateTo(
    targetValue = if (slideOut) slideOutOffset else collapsedOffset,
    animationSpec = tween(duration, easing = FabCollapseEasing),
)
