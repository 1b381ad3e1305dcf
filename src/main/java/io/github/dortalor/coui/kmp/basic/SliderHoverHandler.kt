/*
 * Tracks whether a mouse hovers the thumb of a single-thumb slider, as a pointer input handler
 * whose loop runs until its coroutine is cancelled. The thumb centre is recomputed from the
 * animated value on every event, while size, width, range and direction are fixed when the handler
 * is built.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerType
import kotlin.math.abs
import kotlin.ranges.ClosedFloatingPointRange

internal class SliderHoverHandler(
    private val currentTrackHeight: Int,
    private val currentLayoutWidth: Int,
    private val animatedValueState: State<Float>,
    private val valueRange: ClosedFloatingPointRange<Float>,
    private val effectiveReverseDirection: Boolean,
    private val isHoveringThumb: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = awaitPointerEventScope {
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.last()

            // Only a mouse pointer inside the slider can hover the thumb
            if (event.type == PointerEventType.Exit ||
                event.type == PointerEventType.Release ||
                change.type != PointerType.Mouse
            ) {
                isHoveringThumb.value = false
            } else {
                val thumbSize = (currentTrackHeight * TrackCapInsetRatio)
                val trackLength = (currentLayoutWidth - (2f * thumbSize)).coerceAtLeast(0f)
                val mouseX = change.position.x

                val fraction = (animatedValueState.value - valueRange.start) / (valueRange.endInclusive - valueRange.start)
                val visualFraction = if (effectiveReverseDirection) 1f - fraction else fraction
                // E.g. with thumbSize 20, width 300 and fraction 0.25, trackLength is 260 and the
                // centre sits at 20 + 65 = 85; reversed, it sits at 20 + 195 = 215.
                val thumbCenterX = thumbSize + (visualFraction * trackLength)

                // Hovered within thumbSize either side of the centre, 65 to 105 in that example.
                val isOnThumb = abs(mouseX - thumbCenterX) <= thumbSize
                if (isHoveringThumb.value != isOnThumb) {
                    isHoveringThumb.value = isOnThumb
                }
            }
        }
    }
}
