/*
 * Scales the pause icon up to full size over 300 ms on the COUI in-ease curve; showPauseIcon runs
 * it alongside the fade-in.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.tween

import io.github.dortalor.coui.kmp.anim.COUIInEaseEasing

internal suspend fun growPauseIcon(animation: CircularProgressStateAnimation) {
    animation.pauseIconScale.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 300,
            easing = COUIInEaseEasing
        )
    )
}
