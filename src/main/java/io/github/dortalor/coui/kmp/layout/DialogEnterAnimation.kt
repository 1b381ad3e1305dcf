/*
 * Animates the dim progress up to 1 with the dialog's enter duration and easing.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

private suspend fun animateDimEnter(dimProgress: Animatable<Float, AnimationVector1D>) {
    // Starts from the current value and suspends until it finishes or is cancelled.
    dimProgress.animateTo(
        targetValue = 1f,
        animationSpec =
            tween(
                durationMillis = EnterDurationMillis,
                easing = DialogEnterEasing,
            ),
    )
}
