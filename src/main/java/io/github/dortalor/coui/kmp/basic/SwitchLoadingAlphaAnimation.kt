/*
 * Fades the loading alpha Animatable in to 1 over 550 ms with the supplied easing and suspends
 * until the fade finishes or is cancelled, starting from whatever value it currently holds.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

internal suspend fun animateLoadingAlpha(
    loadingAlpha: Animatable<Float, AnimationVector1D>,
    couiLoadingEasing: CubicBezierEasing
) {
    loadingAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 550,
            easing = couiLoadingEasing
        )
    )
}
