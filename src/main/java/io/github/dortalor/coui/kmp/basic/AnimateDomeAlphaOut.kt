/*
 * Fades the dome alpha down to 0, suspending the caller for up to 280 ms.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun animateDomeAlphaOut(domeAlpha: Animatable<Float, AnimationVector1D>) {
    // The fade starts at once, unlike the 70 ms wait before the fade-in.
    domeAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 280,
            easing = FadeOutEasing
        )
    )
}
