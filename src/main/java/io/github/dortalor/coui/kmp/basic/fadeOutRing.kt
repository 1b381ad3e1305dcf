/*
 * Fades the progress ring to zero alpha linearly over 200 ms, starting at once, unlike fadeInRing,
 * which waits 200 ms first.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

internal suspend fun fadeOutRing(animation: CircularProgressStateAnimation) {
    animation.ringAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 200,
            easing = LinearEasing
        )
    )
}
