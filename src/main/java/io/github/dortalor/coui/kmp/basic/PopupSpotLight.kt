package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.channels.Channel

/**
 * Animates a pointer-following spot light as snapshot state. [run] waits on a wake [Channel]
 * while idle and steps the springs inside `withFrameNanos` only while [isAnimating]; each frame
 * it writes the results to the observable [progress], [x] and [y] fields.
 */
class PopupSpotLight {
    /** Lighting intensity, clamped to 0..1. */
    var progress by mutableFloatStateOf(0f)
        private set
    /** Smoothed (delayed) pointer follow point. */
    var x by mutableFloatStateOf(0f)
        private set
    var y by mutableFloatStateOf(0f)
        private set

    private val glow = PopupSpring(0.0001f) // lighting magnitude 0..1
    private val followX = PopupSpring(0.05f).apply { configure(FOLLOW_RESPONSE, FOLLOW_BOUNCE) }
    private val followY = PopupSpring(0.05f).apply { configure(FOLLOW_RESPONSE, FOLLOW_BOUNCE) }
    /**
     * Conflated, so repeated wakes collapse into one pending signal, and trySend never suspends
     * the caller.
     */
    private val wake = Channel<Unit>(Channel.CONFLATED)
    var extinguishing = false
        private set

    /**
     * The frame loop keeps running until all three springs have settled.
     */
    private val isAnimating get() = !glow.isSettled || !followX.isSettled || !followY.isSettled

    /** onDown: bring the light on at the press point, snapping the follow point there while the light is off. */
    fun onDown(position: Offset) {
        setPosition(position)
        extinguishing = false
        glow.configure(GLOW_RESPONSE, 0f)
        glow.target = 1f
        wake.trySend(Unit)
    }

    /** onMove: chase (delayed) the pointer without touching the lighting magnitude. */
    fun onMove(position: Offset) = setPosition(position)

    /** onUp: move to the release point, then extinguish. */
    fun onUp(position: Offset) {
        setPosition(position)
        extinguish()
    }

    /** Fades the light out; does nothing when it is already off. */
    fun extinguish() {
        // This guard keeps extinguishing from being set with no running fade left to clear it.
        if (glow.target == 0f && glow.value == 0f) return
        extinguishing = true
        glow.configure(EXTINGUISH_RESPONSE, 0f)
        glow.target = 0f
        wake.trySend(Unit)
    }

    fun cancel() {
        // Ends at once without frames; the follow point jumps to its pending target.
        glow.snap(0f); followX.snap(followX.target); followY.snap(followY.target)
        extinguishing = false
        progress = 0f; x = followX.value; y = followY.value
    }

    private fun setPosition(position: Offset) {
        // Glow at exactly 0 means the light is fully off, so the follow point jumps instead of
        // sliding from the last gesture.
        if (glow.value == 0f) { // first touch: follow point takes the press position
            val px = position.x
            val py = position.y
            followX.snap(px); followY.snap(py); x = px; y = py
        } else { // gesture in progress: let the follow drift catch up
            followX.target = position.x
            followY.target = position.y
            wake.trySend(Unit) // the follow springs have a new target → keep the frame loop alive
        }
    }

    suspend fun run() {
        // Nothing runs until the first event arrives.
        wake.receive()
        var lastNanos = -1L
        while (true) {
            if (isAnimating) {
                withFrameNanos { frameTimeNanos ->
                    val dt = if (lastNanos < 0) 0f else (frameTimeNanos - lastNanos) / 1_000_000_000f
                    lastNanos = frameTimeNanos
                    glow.step(dt); followX.step(dt); followY.step(dt)
                    // Once the fade reaches zero, everything settles so the loop goes idle and the
                    // next onDown counts as a first touch.
                    if (glow.value <= 0f && glow.target == 0f) {
                        glow.snap(0f); followX.snap(followX.target); followY.snap(followY.target)
                        extinguishing = false
                    }
                    // Keeps progress within 0..1 whatever the spring reports.
                    progress = glow.value.coerceIn(0f, 1f)
                    x = followX.value; y = followY.value
                }
            } else {
                wake.receive()
                // The first frame after waking gets dt 0, so the idle gap is never stepped as one
                // long interval.
                lastNanos = -1L
            }
        }
    }

    private companion object {
        const val FOLLOW_RESPONSE = 0.35f
        const val FOLLOW_BOUNCE = 0.15f
        // The glow rises faster than it fades out.
        const val GLOW_RESPONSE = 0.15f
        const val EXTINGUISH_RESPONSE = 0.4f
    }
}
