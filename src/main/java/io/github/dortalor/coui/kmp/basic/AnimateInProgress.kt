/*
 * Suspends 150 ms, then animates the in-progress value linearly to 1 over 250 ms, so the call
 * returns about 400 ms after it starts.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

internal suspend fun animateInProgress(
    inProgress: Animatable<Float, AnimationVector1D>
) {
    delay(150L)
    inProgress.animateTo(
        1f,
        animationSpec = tween(durationMillis = 250, easing = LinearEasing)
    )
}
