/*
 * Tracks whether a mouse hovers either thumb of a range slider, looping over pointer events until
 * the pointer coroutine is cancelled. Thumb centres are recomputed from the animated values on
 * every event, so hover follows the thumbs while they animate.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import kotlin.math.abs
import kotlin.ranges.ClosedFloatingPointRange

internal suspend fun AwaitPointerEventScope.rangeSliderHoverTracking(
    currentTrackHeight: Int,
    currentLayoutWidth: Int,
    animatedStartValueState: State<Float>,
    valueRange: ClosedFloatingPointRange<Float>,
    animatedEndValueState: State<Float>,
    isRtl: Boolean,
    isHoveringStartThumb: MutableState<Boolean>,
    isHoveringEndThumb: MutableState<Boolean>,
) {
    while (true) {
        val event = awaitPointerEvent()
            // The last change in the list decides both the pointer type and the position.
            val change = event.changes.last()

            // Only a mouse pointer inside the slider can hover a thumb
            if (event.type == PointerEventType.Exit ||
                event.type == PointerEventType.Release ||
                change.type != PointerType.Mouse
            ) {
                isHoveringStartThumb.value = false
                isHoveringEndThumb.value = false
            } else {
                // Thumbs are inset by thumbSize at each end; e.g. if thumbSize is 20 on a 300 wide
                // layout, the track spans 260 from x = 20, and a layout narrower than twice
                // thumbSize gives length 0.
                val thumbSize = (currentTrackHeight * TrackCapInsetRatio)
                val trackLength = (currentLayoutWidth - (2f * thumbSize)).coerceAtLeast(0f)
                val mouseX = change.position.x

                val startFraction = (animatedStartValueState.value - valueRange.start) / (valueRange.endInclusive - valueRange.start)
                val endFraction = (animatedEndValueState.value - valueRange.start) / (valueRange.endInclusive - valueRange.start)

                val startVisualFraction = if (isRtl) 1f - startFraction else startFraction
                val endVisualFraction = if (isRtl) 1f - endFraction else endFraction

                val startThumbX = thumbSize + (startVisualFraction * trackLength)
                val endThumbX = thumbSize + (endVisualFraction * trackLength)

                // A thumb counts as hovered within thumbSize either side of its centre, so
                // overlapping thumbs can both report hover.
                val isStartHit = abs(mouseX - startThumbX) <= thumbSize
                val isEndHit = abs(mouseX - endThumbX) <= thumbSize

                // Each state is written only when its value changes.
                if (isHoveringStartThumb.value != isStartHit) {
                    isHoveringStartThumb.value = isStartHit
                }
                if (isHoveringEndThumb.value != isEndHit) {
                    isHoveringEndThumb.value = isEndHit
                }
            }
    }
}
