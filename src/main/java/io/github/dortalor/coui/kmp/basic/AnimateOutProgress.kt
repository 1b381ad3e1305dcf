/*
 * Animates the out-progress value linearly to 1 over 250 ms with no delay first, suspending the
 * caller until it finishes or is cancelled.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

internal suspend fun animateOutProgress(
    outProgress: Animatable<Float, AnimationVector1D>
) {
    outProgress.animateTo(
        1f,
        animationSpec = tween(durationMillis = 250, easing = LinearEasing)
    )
}
