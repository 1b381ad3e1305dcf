/*
 * Waits for the first pointer down. If it lands inside the drag handle strip, the function starts
 * the press animation on pressAlpha, waits until no pointer is still pressed, and then starts the
 * release animation.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope

private suspend fun AwaitPointerEventScope.awaitDragHandlePress(
    coroutineScope: CoroutineScope,
    pressAlpha: Animatable<Float, AnimationVector1D>,
) {
    // Because requireUnconsumed is false, a down already consumed by another handler still counts
    // as a press.
    val down = awaitFirstDown(requireUnconsumed = false)
    val handleHalfWidthPx = DragHandlePressWidth.toPx() / 2f
    val centerX = size.width / 2f
    val topY = DragHandleMarginTop.toPx()
    val bottomY = topY + DragHandleLayoutHeight.toPx()
    // The hit box is centered horizontally and inclusive on every edge. For example, a 400px-wide
    // area with a 40px press width accepts x from 180 to 220.
    val insideHandleArea = down.position.x >= centerX - handleHalfWidthPx &&
        down.position.x <= centerX + handleHalfWidthPx &&
        down.position.y >= topY &&
        down.position.y <= bottomY

    // A press outside the strip returns without starting any animation.
    if (!insideHandleArea) {
        return
    }

    coroutineScope.animateHandlePressDown(pressAlpha)
    while (true) {
        val event = awaitPointerEvent()
        // The loop ends only once every change in an event reports not pressed, so lifting one
        // finger of several keeps the handle pressed.
        val releasedOrCancelled = event.changes.all { !it.pressed }
        if (releasedOrCancelled) {
            break
        }
    }
    coroutineScope.animateHandlePressRelease(pressAlpha)
}
