/*
 * Fades the ruler alpha up to 1, suspending the caller until the tween ends or is interrupted.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun animateRulerAlphaIn(rulerAlpha: Animatable<Float, AnimationVector1D>) {
    // Matches the dome fade-in: about 320 ms, including the 70 ms delay.
    rulerAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 250,
            delayMillis = 70,
            easing = FadeInEasing
        )
    )
}
