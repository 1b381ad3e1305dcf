/*
 * Fades a content alpha Animatable to 1, suspending until the animation ends.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun animateContentAlphaIn(
    contentAlpha: Animatable<Float, AnimationVector1D>,
    single: Boolean
) {
    // The second tween argument is the delay: 200 ms when single, otherwise 150 ms, followed by a
    // 300 ms fade.
    contentAlpha.animateTo(1f, tween(300, if (single) 200 else 150, TopMenuStandardEasing))
}

internal suspend fun animateContentAlphaIn(contentAlpha: Animatable<Float, AnimationVector1D>) {
    contentAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 250,
            easing = FadeInEasing
        )
    )
}
