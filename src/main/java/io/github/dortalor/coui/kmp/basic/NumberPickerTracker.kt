package io.github.dortalor.coui.kmp.basic

import kotlin.math.abs
import kotlin.ranges.coerceAtMost
import kotlin.time.TimeSource

/**
 * Tracks one drag gesture of a `NumberPicker`.
 *
 * @param reported The value the owning picker most recently reported upward.
 */
internal class NumberPickerTracker(reported: Int) {
    var reported = reported
    /**
     * NaN means no position has been recorded yet, and trackSpeed checks for it before computing a
     * difference.
     */
    private var lastPosition = Float.NaN
    private var lastMark: TimeSource.Monotonic.ValueTimeMark? = null

    // `rebasing` is true while [rebase] runs the picker's own imperative move.
    var rebasing = false
        private set

    /**
     * The speed of the most recent motion segment, in pixels per second.
     */
    var speed = 0f
        private set

    // Last time a wheel detent triggered feedback.
    private var lastHapticMark: TimeSource.Monotonic.ValueTimeMark? = null

    /**
     * Updates speed tracking for the latest wheel position.
     *
     * The next velocity is computed from the change in wheel row space since
     * the previous event. The result is capped at [maxVelocity].
     *
     * No speed is produced for the first sample, because there is no previous
     * position or timestamp to difference against.
     *
     * @param position Current effective wheel position.
     * @param now Timestamp for the motion sample.
     * @param rowPx Pixels occupied by one wheel row.
     * @param maxVelocity Upper bound for the measured speed.
     */
    fun trackSpeed(
        position: Float,
        now: TimeSource.Monotonic.ValueTimeMark,
        rowPx: Float,
        maxVelocity: Float,
    ) {
        val previousMark = lastMark
        if (previousMark != null && !lastPosition.isNaN()) {
            // The gap is truncated to whole microseconds and then converted to seconds, so a
            // 16_667 µs gap gives about 0.0167 s.
            val elapsedSeconds = (now - previousMark).inWholeMicroseconds / 1_000_000f
            // A zero gap would divide by zero; in that case speed keeps its previous value.
            if (elapsedSeconds > 0f) {
                val deltaRows = abs(position - lastPosition)
                // abs drops the direction. For example, 0.5 rows × 120 px over 0.0167 s is about
                // 3593 px/s, which is then capped at maxVelocity.
                speed = (deltaRows * rowPx / elapsedSeconds).coerceAtMost(maxVelocity)
            }
        }

        // A position is always recorded — even when no speed is known yet
        // (see above) — so the next call has a baseline to difference
        // against.
        lastPosition = position
        lastMark = now

    }

    /**
     * Claims a feedback slot under the minimum feedback interval.
     *
     * Returns `true` if this call claimed the slot and therefore should perform haptic and flash feedback. Returns false when another wheel
     * detent was reported too recently.
     */
    fun takeHapticSlot(now: TimeSource.Monotonic.ValueTimeMark): Boolean {
        val lastHapticMark = this.lastHapticMark
        // A refused call leaves the mark unchanged, so the interval counts from the last granted
        // slot, not the last attempt.
        if (lastHapticMark != null && now - lastHapticMark < NumberPickerHapticInterval) return false
        this.lastHapticMark = now
        return true
    }

    /**
     * Runs the picker's own imperative rebase under the [rebasing] guard.
     * Sets [reported] once [move] finishes (even when it fails or is
     * cancelled), then clears [rebasing] again, so [rebasing] never stays
     * stuck true after a cancelled rebase.
     */
    suspend fun rebase(index: Int, move: suspend () -> Unit) {
        rebasing = true
        try {
            move()
        } finally {
            reported = index
            rebasing = false
        }
    }
}
