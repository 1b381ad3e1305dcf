/*
 * Fades the dome alpha up to 1, suspending the caller until the tween ends or is interrupted.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun animateDomeAlphaIn(domeAlpha: Animatable<Float, AnimationVector1D>) {
    // A 70 ms delay plus a 250 ms tween comes to about 320 ms in all.
    domeAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 250,
            delayMillis = 70,
            easing = FadeInEasing
        )
    )
}
