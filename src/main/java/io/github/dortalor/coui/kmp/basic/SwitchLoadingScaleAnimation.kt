/*
 * Grows the loading scale Animatable to 1 over 550 ms with the supplied easing, suspending the
 * caller until it ends; the start value is whatever the Animatable already holds.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

internal suspend fun animateLoadingScale(
    loadingScale: Animatable<Float, AnimationVector1D>,
    couiLoadingEasing: CubicBezierEasing
) {
    loadingScale.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 550,
            easing = couiLoadingEasing
        )
    )
}
