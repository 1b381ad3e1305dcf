/*
 * Fades the ruler alpha down to 0 with no delay, suspending the caller for up to 180 ms.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun animateRulerAlphaOut(rulerAlpha: Animatable<Float, AnimationVector1D>) {
    // This is 100 ms shorter than the dome's 280 ms fade-out.
    rulerAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 180,
            easing = FadeOutEasing
        )
    )
}
