/*
 * Fades the progress ring in to full opacity over 200 ms on the COUI out-ease curve, starting only
 * after a 200 ms wait.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.tween

import io.github.dortalor.coui.kmp.anim.COUIOutEaseEasing

internal suspend fun fadeInRing(animation: CircularProgressStateAnimation) {
    animation.ringAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 200,
            // 延时 200 毫秒
            delayMillis = 200,
            easing = COUIOutEaseEasing
        )
    )
}
