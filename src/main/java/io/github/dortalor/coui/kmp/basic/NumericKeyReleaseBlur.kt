/*
 * On release, drives the dot's blur progress from zero to one over 400 ms.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.tween

internal suspend fun numericKeyReleaseBlur(key: NumericKeyDotState) {
    // Resetting first makes each release replay the full blur.
    key.blurProgress.snapTo(0f)
    key.blurProgress.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 400,
            easing = FadeEase,
        ),
    )
}
