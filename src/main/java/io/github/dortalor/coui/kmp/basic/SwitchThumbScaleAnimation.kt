/*
 * Shrinks the thumb scale Animatable to 0 over 433 ms using the supplied easing, suspending until
 * the animation ends or is cancelled.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

internal suspend fun animateThumbScale(
    thumbScale: Animatable<Float, AnimationVector1D>,
    couiLoadingEasing: CubicBezierEasing
) {
    thumbScale.animateTo(0f, tween(
        durationMillis = 433,
        easing = couiLoadingEasing
    ))
}
