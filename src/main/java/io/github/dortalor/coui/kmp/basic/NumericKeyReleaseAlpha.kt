/*
 * On release, fades the key dot's normal alpha from maxAlpha down to zero over 160 ms.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.tween

internal suspend fun numericKeyReleaseAlpha(
    key: NumericKeyDotState,
    maxAlpha: Float,
) {
    // Starts at full maxAlpha even if the press fade-in had not finished.
    key.normalAlpha.snapTo(maxAlpha)
    key.normalAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 160,
            easing = FadeEase,
        ),
    )
}
