package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Has no delay, so the content fades in over 250 ms starting at once.
 */
internal suspend fun animateContentAlphaIn(contentAlpha: Animatable<Float, AnimationVector1D>) {
    contentAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 250,
            easing = FadeInEasing
        )
    )
}
