/*
 * Fades alpha out by snapping it to 1, then springing it to 0 with TooltipAlphaSpring.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * tooltip 淡出动画。
 */
private suspend fun fadeOut(alpha: Animatable<Float, AnimationVector1D>) {
    // The snap drops any value left from an unfinished animation.
    alpha.snapTo(1f)
    alpha.animateTo(0f, TooltipAlphaSpring)
}
