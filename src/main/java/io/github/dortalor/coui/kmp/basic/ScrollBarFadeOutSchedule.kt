package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

// Waits for the given delay, then fades the scroll bar opacity linearly from 1 to 0.
internal suspend fun scheduleFadeOut(delayMillis: Int, out: ScrollBarFadeOut) {
        // Zero or negative delays return at once, so the fade starts immediately.
        delay(timeMillis = delayMillis.toLong())
        // Cancelling the coroutine stops the fade midway, leaving the last opacity that was set.
        animate(
            initialValue = 1f,
            targetValue = 0f,
            animationSpec = tween(durationMillis = ScrollBarDefaults.FadeDurationMillis, easing = LinearEasing),
        ) { v, _ ->
            out.setOpacity(v)
        }
    }
