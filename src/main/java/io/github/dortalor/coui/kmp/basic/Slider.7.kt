package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.util.lerp
import io.github.dortalor.coui.kmp.squircle.drawSquircleRect
import io.github.dortalor.coui.kmp.squircle.isSquircleEnabled
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** Scale of the lengthened track in range mode. */
private val TrackEnlargeScale = 1.66666667f

/** Thumb radius as a fraction of the track thickness. */
private val ThumbRadiusRatio = SliderDefaults.ThumbRadius / SliderDefaults.TrackWidth

/** Inset at each track end for the rounded cap, as a fraction of the track thickness. */
private val TrackCapInsetRatio = (SliderDefaults.TrackWidth / 2) / SliderDefaults.TrackLength

/**
 * Renders the range-mode track — a lengthened background plus a filled segment between the start
 * and end thumbs — together with optional key points at each step and both thumbs (each with its
 * own scale).
 */
@Composable
private fun RangeSliderTrack(
    backgroundColor: Color,
    foregroundColor: Color,
    thumbColor: Color,
    thumbShadowColor: Color,
    keyPointColor: Color,
    keyPointForegroundColor: Color,
    valueStartProvider: () -> Float,
    valueEndProvider: () -> Float,
    startThumbScaleProvider: () -> Float,
    endThumbScaleProvider: () -> Float,
    valueRange: ClosedFloatingPointRange<Float>,
    trackGrowProvider: () -> Float,
    enabled: Boolean,
    showKeyPoints: Boolean,
    stepFractions: FloatArray,
    isRtl: Boolean,
    modifier: Modifier = Modifier,
) {
    val isSquircle = isSquircleEnabled()

    Canvas(modifier) {
        val widthPx = size.width
        val heightPx = size.height

        val startValue = valueStartProvider()
        val endValue = valueEndProvider()
        val startScale = startThumbScaleProvider()
        val endScale = endThumbScaleProvider()
        // Maps each value to 0..1 across the range; 25 in 0f..100f gives 0.25.
        val startFraction = (startValue - valueRange.start) /
            (valueRange.endInclusive - valueRange.start)
        val endFraction = (endValue - valueRange.start) /
            (valueRange.endInclusive - valueRange.start)
        val trackGrow = trackGrowProvider()
        // trackGrow 0 keeps the plain thickness and 1 gives about 1.67×, so a 6 px track lengthens
        // to 10 px.
        val lengthenedHeight = lerp(heightPx, heightPx * TrackEnlargeScale, trackGrow)

        // Thumb positions, inset inside the (lengthened) track ends.
        val inset = heightPx * TrackCapInsetRatio
        // Clamped so a canvas narrower than both insets lays every position at the inset instead
        // of going negative.
        val drawable = (widthPx - inset * 2).coerceAtLeast(0f)
        // In RTL the fractions are mirrored, so the start thumb sits toward the right.
        val startFrac = if (isRtl) 1f - startFraction else startFraction
        val endFrac = if (isRtl) 1f - endFraction else endFraction
        val startX = inset + startFrac * drawable
        val endX = inset + endFrac * drawable

        val trackPx = heightPx
        val lengthenedPx = lengthenedHeight
        val trackCenterY = heightPx / 2f

        // Background (lengthened) track.
        drawSquircleRect(
            color = backgroundColor,
            radius = lengthenedPx / 2f,
            topLeft = Offset(
                inset - lengthenedPx / 2f,
                trackCenterY - lengthenedPx / 2f,
            ),
            size = Size(drawable + lengthenedPx, lengthenedPx),
            COUIRoundCorner.UnspecifiedWeight,
            isSquircle = isSquircle,
        )

        // Filled segment between the two thumbs.
        val segmentStart = min(startX, endX)
        // Taking min/max keeps the segment a positive width even when the start value passes the
        // end value or RTL flips the order.
        val segmentEnd = max(startX, endX)
        drawSquircleRect(
            color = foregroundColor,
            radius = trackPx / 2f,
            topLeft = Offset(segmentStart - trackPx / 2f, trackCenterY - trackPx / 2f),
            size = Size(segmentEnd - segmentStart + trackPx, trackPx),
            COUIRoundCorner.UnspecifiedWeight,
            isSquircle = isSquircle,
        )

        // Key points at each step; those inside the filled segment use the foreground color.
        if (showKeyPoints && stepFractions.isNotEmpty()) {
            val keyRadiusPx = SliderDefaults.KeyPointRadius.toPx()
            stepFractions.forEach { fraction ->
                val frac = if (isRtl) 1f - fraction else fraction
                val x = inset + frac * drawable
                // The range is inclusive, so a key point under either thumb counts as filled.
                val color = if (x in segmentStart..segmentEnd) {
                    keyPointForegroundColor
                } else {
                    keyPointColor
                }
                drawCircle(
                    color = color,
                    radius = keyRadiusPx,
                    center = Offset(x, trackCenterY),
                )
            }
        }

        // Start thumb (at startValue).
        drawThumbWithShadow(
            Offset(startX, trackCenterY),
            trackPx * ThumbRadiusRatio * startScale,
            thumbColor,
            thumbShadowColor,
            enabled,
        )
        // End thumb (at endValue).
        drawThumbWithShadow(
            Offset(endX, trackCenterY),
            trackPx * ThumbRadiusRatio * endScale,
            thumbColor,
            thumbShadowColor,
            enabled,
        )
    }
}

/**
 * Discriminates a stationary press from a drag.
 *
 * [onPress] fires immediately on touch-down with the down position and time. [onMove] streams
 * every intermediate position. A drag past touch slop across the slider's [orientation] ends the
 * gesture at once with [onRelease] called with null. Otherwise [onRelease] fires when the pointer
 * goes up, with the up position if the pointer never moved past touch slop, or with null if it
 * did or the pointer was lost.
 */
suspend fun PointerInputScope.detectSliderPress(
    orientation: Orientation,
    onPress: (Offset, Long) -> Unit,
    onMove: (Offset, Long) -> Unit,
    onRelease: (Offset?) -> Unit,
) {
    awaitEachGesture {
        // Downs already consumed by other handlers still start a gesture.
        val down = awaitFirstDown(requireUnconsumed = false)
        onPress(down.position, down.uptimeMillis)
        var releasePosition: Offset? = null
        var isPress = true
        while (true) {
            val event = awaitPointerEvent()
            // A lost pointer ends the loop with a null release position.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            // An up ends the gesture even if another handler consumed it.
            if (change.changedToUpIgnoreConsumed()) {
                if (isPress) releasePosition = change.position
                break
            }
            // Also called for the move that triggers the cross-axis cancel.
            onMove(change.position, change.uptimeMillis)
            if (isPress) {
                val delta = change.position - down.position
                if (delta.getDistance() > viewConfiguration.touchSlop) {
                    val crossAxisDrag = if (orientation == Orientation.Horizontal) {
                        // Strict comparisons mean an exact diagonal counts as along the slider.
                        abs(delta.y) > abs(delta.x)
                    } else {
                        abs(delta.x) > abs(delta.y)
                    }
                    if (crossAxisDrag) {
                        onRelease(null)
                        // Returning here skips the final onRelease, so it fires exactly once per
                        // gesture.
                        return@awaitEachGesture
                    }
                    // An along-axis drag continues to up, but its release then reports null.
                    isPress = false
                }
            }
        }
        onRelease(releasePosition)
    }
}
