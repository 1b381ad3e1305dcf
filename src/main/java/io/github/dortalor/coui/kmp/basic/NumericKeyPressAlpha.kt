/*
 * Fades the key dot's normal alpha from zero up to maxAlpha over 100 ms.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.tween

internal suspend fun numericKeyPressAlpha(
    key: NumericKeyDotState,
    maxAlpha: Float,
) {
    // Snapping cancels any running animation and restarts the fade from zero.
    key.normalAlpha.snapTo(0f)
    key.normalAlpha.animateTo(
        targetValue = maxAlpha,
        animationSpec = tween(
            durationMillis = 100,
            easing = KeyCouiOutEase,
        ),
    )
}
