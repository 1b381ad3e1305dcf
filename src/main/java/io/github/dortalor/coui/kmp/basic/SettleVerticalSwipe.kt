/*
 * Settles a released vertical drag: only a downward offset beyond the threshold dismisses, sliding
 * the card past the window bottom; anything else springs back to zero.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize
import kotlin.ranges.coerceAtLeast

internal suspend fun settleVerticalSwipe(
    offsetY: Animatable<Float, AnimationVector1D>,
    threshold: Float,
    cardTopInWindow: FloatArray,
    cardHeight: Float,
    currentWindowSize: State<IntSize>,
    currentOnDismiss: State<() -> Unit>,
) {
    val y = offsetY.value
    if (!(y > threshold)) {
        offsetY.animateTo(0f, NotificationSpringBack)
        return
    }
    val windowH = currentWindowSize.value.height.toFloat()
    val cardTop = cardTopInWindow[0]
    // Top 100, height 200, window 800 give max(500, 700) = 700, past the bottom edge.
    val targetY = maxOf(2f * cardHeight + cardTop, windowH - cardTop)
    val duration = (targetY / 1.75f).toInt().coerceAtLeast(0)
    // Set once the card has left the window, so dismiss runs only once.
    var triggered = false

    offsetY.animateTo(
        targetValue = targetY,
        animationSpec = tween(
            durationMillis = duration,
            easing = NotificationMoveEase
        ),
    ) {
        // Dismisses as the card reaches the window bottom, before the slide itself finishes.
        if (
            !triggered &&
            windowH > 0f &&
            value >= (windowH - cardTop)
        ) {
            triggered = true
            currentOnDismiss.value()
        }
    }

    // Needed when window height is zero, since the per-frame check then never fires.
    if (!triggered) {
        currentOnDismiss.value()
    }
}
