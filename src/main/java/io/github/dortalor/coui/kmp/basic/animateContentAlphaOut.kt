/*
 * Fades a content alpha Animatable to 0, suspending until the animation ends.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun animateContentAlphaOut(
    contentAlpha: Animatable<Float, AnimationVector1D>,
    single: Boolean
) {
    // The fade-out starts at once and takes 300 ms when single, otherwise 150 ms.
    contentAlpha.animateTo(0f, tween(if (single) 300 else 150, 0, TopMenuStandardEasing))
}

internal suspend fun animateContentAlphaOut(contentAlpha: Animatable<Float, AnimationVector1D>) {
    // Waits 70 ms, then fades over 180 ms, so it ends 250 ms after the call.
    contentAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 180,
            delayMillis = 70,
            easing = FadeOutEasing
        )
    )
}
