package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

// ═══════════════════════════════════════════════════════════════════════════════
// ExpandableFab Animation — Shared animation logic
//
// Every animation a FAB item goes through is extracted here as a suspend fun.
// ═══════════════════════════════════════════════════════════════════════════════

// ═══════════════════════════════════════════════════════════════════════════════
// Expand — item slides back to translation 0 + label and button fade in
// ═══════════════════════════════════════════════════════════════════════════════

/** Slide translation → 0.0, using the item spring. */
internal suspend fun Animatable<Float, AnimationVector1D>.fabItemTranslateToZero() {
    // Suspends until translation reaches 0. Starting another animation on this Animatable cancels
    // this call with a CancellationException, and the new one starts from the current value.
    animateTo(targetValue = 0f, animationSpec = FabItemSpring)
}
