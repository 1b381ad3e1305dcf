/*
 * Animates the unfold progress to 0.5 with no delay, suspending the caller for up to 280 ms.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun animateUnfoldToHalf(unfold: Animatable<Float, AnimationVector1D>) {
    // The start is the current value, so from 1 this folds down to 0.5 and from 0 it opens up to
    // 0.5.
    unfold.animateTo(
        targetValue = 0.5f,
        animationSpec = tween(
            durationMillis = 280,
            easing = FoldEasing
        )
    )
}
