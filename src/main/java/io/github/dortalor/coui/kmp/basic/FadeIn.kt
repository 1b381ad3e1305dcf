/*
 * Fades alpha in by snapping it to 0, then springing it to 1 with TooltipAlphaSpring.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * tooltip 淡入动画。
 */
private suspend fun fadeIn(alpha: Animatable<Float, AnimationVector1D>) {
    // The snap drops any value left from an unfinished animation.
    alpha.snapTo(0f)
    alpha.animateTo(1f, TooltipAlphaSpring)
}
