/*
 * Suspends while animating a digit's scale Animatable up to 1f, using a tween timed by
 * NumberAnimDurationMillis and eased by CodeMoveEase.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

private suspend fun animateDigitScale(digitScale: Animatable<Float, AnimationVector1D>) {
    digitScale.animateTo(
        1f,
        tween(NumberAnimDurationMillis, easing = CodeMoveEase)
    )
}
