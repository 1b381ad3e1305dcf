/*
 * Shrinks scale by snapping it to 1, then springing it to 0 with TooltipScaleSpring.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * tooltip 缩小动画。
 */
private suspend fun scaleOut(scale: Animatable<Float, AnimationVector1D>) {
    // The snap drops any value left from an unfinished animation.
    scale.snapTo(1f)
    scale.animateTo(0f, TooltipScaleSpring)
}
