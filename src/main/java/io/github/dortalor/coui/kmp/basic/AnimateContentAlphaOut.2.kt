package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Suspends until alpha reaches 0: the 70 ms delay plus the 180 ms fade makes 250 ms in total.
 */
internal suspend fun animateContentAlphaOut(contentAlpha: Animatable<Float, AnimationVector1D>) {
    contentAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 180,
            delayMillis = 70,
            easing = FadeOutEasing
        )
    )
}
