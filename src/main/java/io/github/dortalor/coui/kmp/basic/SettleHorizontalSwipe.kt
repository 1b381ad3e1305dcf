/*
 * Settles a released horizontal drag: beyond the threshold the card slides off toward its side and
 * dismiss runs once the slide ends; otherwise it springs back to zero.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize
import kotlin.math.abs
import kotlin.math.max
import kotlin.ranges.coerceAtLeast

internal suspend fun settleHorizontalSwipe(
    offsetX: Animatable<Float, AnimationVector1D>,
    threshold: Float,
    rootWidth: Float,
    currentWindowSize: State<IntSize>,
    currentOnDismiss: State<() -> Unit>,
) {
    val x = offsetX.value
    if (abs(x) > threshold) {
        val windowWidth = currentWindowSize.value.width.toFloat()
        val maxOffset = max(windowWidth, rootWidth)
        // Window 400 and root 300 give extra 50 and target 350.
        val extra = (maxOffset - rootWidth) / 2f
        val targetAbs = rootWidth + extra
        // Remaining distance at 1.75 per millisecond, never negative: x 175 toward 350 gives 100
        // ms.
        val duration = (((targetAbs - abs(x)) / 1.75f)
            .toInt()
            .coerceAtLeast(0))
        val target = if (x < 0f) -targetAbs else targetAbs

        offsetX.animateTo(
            target,
            tween(
                durationMillis = duration,
                easing = NotificationMoveEase
            ),
        )
        currentOnDismiss.value()
    } else {
        offsetX.animateTo(0f, NotificationSpringBack)
    }
}
