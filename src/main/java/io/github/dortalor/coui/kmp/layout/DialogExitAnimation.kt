/*
 * Animates the dim progress down to 0 with the exit easing, over a duration the caller gives.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

private suspend fun animateDimExit(
    dimProgress: Animatable<Float, AnimationVector1D>,
    exitDuration: Int,
) {
    // Suspends until the value reaches 0 or the coroutine is cancelled.
    dimProgress.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = exitDuration,
            easing = DialogExitEasing,
        ),
    )
}
