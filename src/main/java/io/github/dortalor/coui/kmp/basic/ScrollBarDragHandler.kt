/*
 * Handles a press-and-drag on the scroll bar thumb by waiting for a first down in the Initial
 * pass. It ignores the press unless the bar is visible, the press is inside the strip and it lands
 * on the thumb. Otherwise it marks dragging, shows the bar, cancels fading and forwards each
 * movement to the slider adapter until the pointer lifts.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange

/**
 * 拇指已存在时，由 strip pointer 接管拖拽全过程直至抬起。
 */
internal suspend fun AwaitPointerEventScope.scrollBarDrag(
    sliderAdapter: SliderAdapter,
    isVertical: Boolean,
    beforeTrackPaddingPx: Float,
    fadeOut: ScrollBarFadeOut,
    opacity: MutableFloatState,
    scope: PointerInputScope,
    touchTargetPx: Float,
    rtl: Boolean,
    isDragging: MutableState<Boolean>,
) {
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    // Zero opacity means the bar is hidden, so the press is returned unconsumed.
    if (opacity.floatValue <= 0f ||
        !scope.isPointInStrip(isVertical, touchTargetPx, rtl, down.position)
    ) {
        return
    }

    val thumbRange = sliderAdapter.thumbPixelRange
    val pointerMain = if (isVertical) down.position.y else down.position.x
    // Positions are measured from the track start: a touch at y=120 with 16 px padding tests 104
    // against the inclusive thumb range.
    val relative = pointerMain - beforeTrackPaddingPx
    if (relative < thumbRange.first || relative > thumbRange.last) return

    isDragging.value = true
    opacity.floatValue = 1f
    fadeOut.cancel()
    // Consuming in the Initial pass means handlers in later passes see this press as already
    // consumed.
    down.consume()
    sliderAdapter.onDragStarted()
    try {
        var event = awaitPointerEvent(pass = PointerEventPass.Initial)
        while (true) {
            // The loop ends when the original pointer is missing from the event or has been
            // released.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) {
                change.consume()
                break
            }
            val delta = change.positionChange()
            if (delta != Offset.Zero) sliderAdapter.onDragDelta(delta)
            change.consume()
            event = awaitPointerEvent(pass = PointerEventPass.Initial)
        }
    } finally {
        // The finally block resets the flag even if the coroutine is cancelled mid-drag.
        isDragging.value = false
    }
}
