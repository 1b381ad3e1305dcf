/*
 * On release, grows the dot's normal scale from 2.15 to 2.5 over 160 ms, the same length as the
 * release alpha fade.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.tween

internal suspend fun numericKeyReleaseScale(key: NumericKeyDotState) {
    key.normalScale.snapTo(2.15f)
    key.normalScale.animateTo(
        targetValue = 2.5f,
        animationSpec = tween(
            durationMillis = 160,
            easing = FadeEase,
        ),
    )
}
