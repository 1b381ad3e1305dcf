/*
 * Animates the given alpha Animatable to 1 over 300 ms with COUIMoveEaseEasing, suspending until
 * the animation ends or is cancelled.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import io.github.dortalor.coui.kmp.anim.COUIMoveEaseEasing

internal suspend fun animateLoadingAlpha(loadingAlpha: Animatable<Float, AnimationVector1D>) {
    loadingAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(durationMillis = 300, delayMillis = 0, easing = COUIMoveEaseEasing),
    )
}
