/*
 * Runs a fling on the Compose frame clock, one scroller step per frame, passing position and
 * velocity to onFrame. The loop stops once update or onFrame returns false. fling is called once,
 * on the first loop frame.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.runtime.withFrameNanos

internal val horizontalSpringBackTensionMultiple: Float = 3.2f

internal val verticalSpringBackTensionMultiple: Float = 2.15f

private const val MIN_DISPLAY_FRAME_INTERVAL_SEC = 1f / 144f

private const val MAX_DISPLAY_FRAME_INTERVAL_SEC = 1f / 60f

private const val NANOS_PER_SECOND = 1e9f

private const val NANOS_PER_MILLI = NANOS_PER_SECOND.toLong() / 1_000L

internal suspend fun COUIReboundOverScroller.runFling(
    start: Int,
    velocity: Int,
    onFrame: (value: Double, velocity: Double) -> Boolean
) {
    var running = true
    // The first frame's time is the fling start time, and the first dt is measured from it.
    var lastFrameTimeNanos = withFrameNanos { it }
    var initialRun = false

    val startTime = lastFrameTimeNanos

    while (running) {
        running = withFrameNanos { frameTimeNanos ->
            val dt = (frameTimeNanos - lastFrameTimeNanos) / NANOS_PER_SECOND
            lastFrameTimeNanos = frameTimeNanos

            if (!initialRun) {
                initialRun = true
                // Keeps the first interval between 1/144 s and 1/60 s; for example, a 30 ms gap
                // becomes about 16.7 ms.
                val frameDt = dt.coerceIn(
                    MIN_DISPLAY_FRAME_INTERVAL_SEC, MAX_DISPLAY_FRAME_INTERVAL_SEC
                )
                fling(
                    start, velocity, startTime / NANOS_PER_MILLI, frameDt
                )
            }

            val frameTimeMs = frameTimeNanos / NANOS_PER_MILLI

            val running = update(frameTimeMs, dt)

            // Either side can end the loop: onFrame returning false stops it even while the
            // scroller is still moving.
            return@withFrameNanos onFrame(this.position, this.velocity) && running
        }
    }
}
