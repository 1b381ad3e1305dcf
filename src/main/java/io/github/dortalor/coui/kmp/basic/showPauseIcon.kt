/*
 * Pops the pause icon in: resets it to small and invisible, waits 200 ms, then grows it and fades
 * it in together over 300 ms.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.tween

import io.github.dortalor.coui.kmp.anim.COUIInEaseEasing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun showPauseIcon(scope: CoroutineScope, animation: CircularProgressStateAnimation) {
    animation.pauseIconScale.snapTo(PauseIconMinScale)
    animation.pauseIconAlpha.snapTo(0f)

    delay(200)

    // 图标弹出放大
    scope.launch {
        // Launched in scope so the scaling runs alongside the fade below.
        growPauseIcon(animation)
    }

    // 同时进行图标淡入
    animation.pauseIconAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 300,
            easing = COUIInEaseEasing
        )
    )
}
