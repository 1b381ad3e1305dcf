/*
 * Animates the unfold progress to 1, suspending the caller until it finishes or is interrupted.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun animateUnfoldIn(unfold: Animatable<Float, AnimationVector1D>) {
    // After a 70 ms delay, the tween runs 350 ms, about 420 ms in all.
    unfold.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 350,
            delayMillis = 70,
            easing = UnfoldEasing
        )
    )
}
