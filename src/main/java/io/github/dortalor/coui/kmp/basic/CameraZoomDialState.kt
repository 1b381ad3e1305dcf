/*
 * Tracks a camera zoom dial as a progress fraction, where 0 and 1 are the ends of the scale and up
 * to 0.021 beyond either end is overscroll, and derives the zoom value, the shown value and haptic
 * cues from it. Pointer moves go to turn, which turns the angle swept around the center into
 * progress and may snap to stops. release and glideTo start tweened animations. Every progress
 * change passes through applyProgress, and report passes changed values to onUserValue. At most
 * one animation job runs at a time, and a separate collapse job runs a delayed callback.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Easing
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.floor

internal class CameraZoomDialState(initialScale: CameraZoomDialScale, initialValue: Float) {
    var scale by mutableStateOf(initialScale)
    var rtl = false
    var pointerDown = false
        set(isDown) {
            field = isDown
        }
    var progress by mutableFloatStateOf(initialScale.positionOf(initialValue))
        private set
    var displayValue by mutableFloatStateOf(floorTenth(initialValue))
        private set
    var reportedValue = initialValue
        private set
    var onUserValue: (Float) -> Unit = {}
    var haptic: (CouiHapticEffect) -> Unit = {}
    var contentBounds = Rect.Zero
    val labelAnchors = ArrayList<CameraZoomDialLabelAnchor>()

    private var job: Job? = null
    private var collapseJob: Job? = null
    private var snapped = false
    private var snapPoint = Offset.Zero
    private var edgeHapticArmed = true
    private var lastHapticValue = initialValue

    /**
     * True only while the job started by launch is still running; a cancelled or finished job
     * reads false.
     */
    val animating: Boolean get() = job?.isActive == true

    fun jumpTo(value: Float) {
        cancelAnimation()
        // Sets state with no animation or callback; progress and displayValue use the clamped
        // value, while reportedValue and lastHapticValue keep the caller's unclamped one.
        progress = scale.positionOf(value.coerceIn(scale.minZoom, scale.maxZoom))
        reportedValue = value
        lastHapticValue = value
        displayValue = floorTenth(value.coerceIn(scale.minZoom, scale.maxZoom))
    }

    fun cancelAnimation() {
        job?.cancel()
        job = null
    }

    fun cancelCollapse() {
        collapseJob?.cancel()
        collapseJob = null
    }

    fun scheduleCollapse(scope: CoroutineScope, onCollapse: () -> Unit) {
        // Restarts the countdown, so only the last call's onCollapse runs after
        // collapseDelayMillis.
        cancelCollapse()
        collapseJob = scope.launch {
            delay(CameraZoomDialDefaults.collapseDelayMillis)
            onCollapse()
        }
    }

    fun contentHit(position: Offset, metrics: CameraZoomDialMetrics): Boolean {
        val content = contentBounds
        // Empty bounds, such as the initial Rect.Zero, never hit, even inside the hot-area margin.
        if (content.width <= 0f || content.height <= 0f) return false
        return position.x >= content.left - metrics.hotAreaHorizontal &&
            position.x <= content.right + metrics.hotAreaHorizontal &&
            position.y >= content.top - metrics.hotAreaVertical &&
            position.y <= content.bottom + metrics.hotAreaVertical
    }

    // Value of the first label anchor whose Manhattan distance to the position is within touch.
    fun stopAt(position: Offset, touch: Float): Float? =
        labelAnchors.firstOrNull { anchor ->
            abs(anchor.x - position.x) + abs(anchor.y - position.y) <= touch
        }?.value

    /* Move-event handler: arc angle -> progress, with edge slowdown and
       snapping to stops; after a snap, moves that stay close to the snap
       point are swallowed. */
    fun turn(
        from: Offset,
        to: Offset,
        center: Offset,
        velocityX: Float,
        width: Float,
    ) {
        val previous = atan2(from.y - center.y, from.x - center.x)
        val current = atan2(to.y - center.y, to.x - center.x)
        var delta = current - previous
        // atan2 returns angles in (-π, π], so crossing the seam would look like a near-full turn;
        // from 3.1 to -3.1 the raw -6.2 wraps to about 0.083 rad.
        if (delta > PI) delta -= PI.toFloat() * 2f
        else if (delta < -PI) delta += PI.toFloat() * 2f
        if (delta == 0f) return

        cancelAnimation()
        // signed marks the rotation that lowers progress; rtl mirrors which rotation that is.
        val signed = if (rtl) delta < 0f else delta > 0f
        // Already at the overscroll limit in this direction, so the move is ignored.
        if (signed && progress <= -0.021f) return
        if (!signed && progress >= 1.021f) return

        val atMax = progress >= 1f
        val atMin = progress <= 0f
        // Swept degrees over spanDeg: 6 degrees on a 60-degree span pushes 0.1, which the 0.04
        // damping cuts to 0.004 when moving further past an end.
        val push = abs(toDegrees(delta)) / scale.spanDeg
        val damping = if (!signed && atMax || signed && atMin) 0.04f else 1f
        var next = if (signed) {
            maxOf(progress - push * damping, -0.021f)
        } else {
            minOf(progress + push * damping, 1.021f)
        }

        if (snapped) {
            // Dead zone around the last snap point; it shrinks as velocityX grows and doubles when
            // displayValue is at most 10. With velocityX 0, width 300 and displayValue 5:
            // 0.31*300*0.104*2/3 ≈ 6.45.
            val distance = (-0.155f * velocityX / 200f + 0.31f) * width *
                0.104f * (if (displayValue > 10f) 1f else 2f) / 3f
            if ((to - snapPoint).getDistance() <= distance) return
        }
        val hi = maxOf(progress, next)
        var anchor = -1f
        if (progress != next) {
            // Finds the first stop passed between the old and new progress; the early break
            // assumes stopPositions ascend.
            for (stop in scale.stopPositions) {
                if (stop > progress && stop <= next || stop < progress && stop >= next) {
                    anchor = stop
                    break
                }
                if (stop > hi) break
            }
        }
        // Snaps only when velocityX is below 200; a faster move, or a move that crosses no stop,
        // clears the snap.
        if (anchor >= 0f && velocityX < 200f) {
            next = anchor
            snapped = true
            snapPoint = to
        } else {
            snapped = false
        }
        applyProgress(next)
        // The thresholds sit just under 0.021 to allow for float rounding; the edge haptic fires
        // once until release re-arms it.
        if (edgeHapticArmed &&
            (next <= -0.020999f || next >= 1.0209991f)
        ) {
            edgeHapticArmed = false
            haptic(CouiHapticEffect.EdgeShort)
        }
        report(moving = true)
    }

    /* Release: tweens an over-scrolled dial back into range; inside the
       range nothing happens. */
    fun release(scope: CoroutineScope) {
        // Reset on every release, even when no tween follows, so the next gesture starts unsnapped
        // and with the edge haptic armed.
        snapped = false
        edgeHapticArmed = true
        val target = when {
            progress < 0f -> 0f
            progress > 1f -> 1f
            else -> return
        }
        val origin = progress
        launch(scope) {
            runTween(500, MoveEaseEasing) { applyProgress(origin + (target - origin) * it) }
            // Sets the target directly after the tween, so the end state does not depend on the
            // easing's output at 1.
            applyProgress(target)
        }
    }

    fun glideTo(scope: CoroutineScope, value: Float) {
        val origin = progress
        val target = scale.positionOf(value)
        // One haptic at the start; reports during the glide pass moving = false, so no tick
        // haptics fire.
        haptic(CouiHapticEffect.Strength)
        launch(scope) {
            runTween(300, MoveEaseEasing) {
                applyProgress(origin + (target - origin) * it)
                report(moving = false)
            }
            applyProgress(target)
            report(moving = false)
        }
    }

    private fun applyProgress(value: Float) {
        // displayValue is clamped to the zoom range below, so overscroll never shows a value past
        // minZoom or maxZoom.
        progress = value.coerceIn(-0.021f, 1.021f)
        val exact = scale.valueAt(progress)
        // Keep the shown value while the change stays under one tenth, to avoid flicker.
        val display = if (
            abs(exact - displayValue) < 0.1f && floorTenth(exact) != displayValue
        ) {
            displayValue
        } else {
            exact
        }
        displayValue = floorTenth(display.coerceIn(scale.minZoom, scale.maxZoom))
    }

    private fun report(moving: Boolean) {
        val value = scale.valueAt(progress)
        // An unchanged value produces neither a haptic nor a callback.
        if (value == reportedValue) return
        if (moving && crossesTick(lastHapticValue, value)) {
            haptic(CouiHapticEffect.Strength)
        }
        lastHapticValue = value
        reportedValue = value
        onUserValue(value)
    }

    /* Crossing a non-endpoint stop always hapticks; the every-5x rule is
       consulted only past 20x. */
    private fun crossesTick(from: Float, to: Float): Boolean {
        val stops = scale.stopValues
        // Skips the first and last stop values.
        for (index in 1 until stops.size - 1) {
            val stop = stops[index]
            if (stop > from && stop <= to || stop < from && stop >= to) return true
        }
        if (to > 20f) {
            // From 23.9 to 25.1, lowerFive is 25, inside (23.9, 25.1], so it ticks. Going down
            // from 25.1 to 24.9, lowerFive is 20, and lowerFive + 5 = 25 lies in [24.9, 25.1).
            val lowerFive = floor(to / 5f) * 5f
            if (lowerFive > from && lowerFive <= to) return true
            if (lowerFive + 5f < from && lowerFive + 5f >= to) return true
        }
        return false
    }

    private fun launch(scope: CoroutineScope, block: suspend () -> Unit) {
        // Cancelling first keeps job pointing at the only running animation.
        cancelAnimation()
        job = scope.launch { block() }
    }

    private suspend fun runTween(
        durationMillis: Int,
        easing: Easing,
        onFrame: (Float) -> Unit,
    ) {
        // Elapsed time counts from the first awaited frame; each later frame calls onFrame, and
        // the frame where raw reaches 1 is the last.
        val start = withFrameMillis { it }
        while (true) {
            val raw = ((withFrameMillis { it } - start).toFloat() / durationMillis)
                .coerceAtMost(1f)
            onFrame(easing.transform(raw))
            if (raw >= 1f) break
        }
    }
}
