package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

/**
 * Brings back progress to 0f with the reset spec instead of snapping, suspending until finished.
 */
internal suspend fun Animatable<Float, AnimationVector1D>.animateBackProgressReset() {
    animateTo(
        targetValue = 0f,
        animationSpec = ListPopupDefaults.resetAnimationSpec
    )
}
