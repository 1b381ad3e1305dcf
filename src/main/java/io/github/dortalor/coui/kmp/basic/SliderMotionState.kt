/*
 * Tracks the press, fling and animation state of a slider thumb. press starts velocity tracking;
 * onTrackTouch during drags and onFlingStep during flings then watch the track fraction and launch
 * a single glitter pulse when the thumb reaches an end. bumpingEdge limits that pulse to one per
 * edge contact. animateGlass and resetGlass drive the texture and solidThumb values for the
 * pressed look.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.util.VelocityTracker
import io.github.dortalor.coui.kmp.effect.SpotLightState
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class SliderMotionState {
    var isPressed by mutableStateOf(false)
    var isFlinging by mutableStateOf(false)
    var flingJob: Job? = null
    /**
     * The fraction from the last touch or fling step, which onFlingStep compares against to fire
     * only on the step that crosses into an edge.
     */
    private var lastFraction = 0f

    // Set once an edge glitter has started, so it only fires once per edge contact.
    private var bumpingEdge = false
    /**
     * True when the current glitter belongs to the left (minimum) edge, false for the right edge.
     */
    var glitterAtMinimum by mutableStateOf(false)
        private set
    val velocityTracker = VelocityTracker()
    val glitter = Animatable(0f)
    val texture = Animatable(0f)
    val solidThumb = Animatable(0f)
    val spotLight = SpotLightState()

    fun press(position: Offset, uptimeMillis: Long) {
        isPressed = true
        bumpingEdge = false
        velocityTracker.resetTracking()
        velocityTracker.addPosition(uptimeMillis, position)
    }

    /**
     * Returns true only if a still-running fling was cancelled, and clears the job reference in
     * every case.
     */
    fun stopFling(): Boolean {
        val job = flingJob ?: return false
        flingJob = null
        if (!job.isActive) return false
        job.cancel()
        return true
    }

    // Starts the edge glitter when a drag pushes past the end of the track.
    fun onTrackTouch(
        fraction: Float,
        reverseDirection: Boolean,
        startFromMiddle: Boolean,
        scope: CoroutineScope
    ) {
        lastFraction = fraction
        val atRightEdge = fraction >= 1f
        // The left edge counts only for sliders that start from the middle, and leaving both edges
        // re-arms the glitter.
        val atLeftEdge = startFromMiddle && fraction <= 0f
        if (!atRightEdge && !atLeftEdge) {
            bumpingEdge = false
            return
        }
        if (bumpingEdge) return

        val velocity = velocityTracker.calculateVelocity().x
            .coerceIn(-FlingMaxVelocity, FlingMaxVelocity)
        // With reverseDirection false, the right edge fires on positive x velocity and the left
        // edge on negative velocity; true swaps the signs.
        val pushingRight = if (reverseDirection) velocity > 0f else velocity < 0f
        val pushingLeft = if (reverseDirection) velocity < 0f else velocity > 0f
        if (atRightEdge && pushingLeft) startGlitter(scope, abs(velocity), isLeft = false)
        if (atLeftEdge && pushingRight) startGlitter(scope, abs(velocity), isLeft = true)
    }

    // Starts the edge glitter when a fling crosses into an edge.
    fun onFlingStep(
        fraction: Float,
        velocity: Float,
        startFromMiddle: Boolean,
        scope: CoroutineScope
    ) {
        if (!bumpingEdge) {
            // For example, lastFraction 0.98 with fraction 1.0 fires, but a following step at 1.0
            // does not, because lastFraction is already 1.
            if (fraction >= 1f && lastFraction < 1f) {
                startGlitter(scope, min(abs(velocity), FlingMaxVelocity), isLeft = false)
            } else if (startFromMiddle && fraction <= 0f && lastFraction > 0f) {
                startGlitter(scope, min(abs(velocity), FlingMaxVelocity), isLeft = true)
            }
        }
        lastFraction = fraction
    }

    private fun startGlitter(scope: CoroutineScope, velocity: Float, isLeft: Boolean) {
        bumpingEdge = true
        glitterAtMinimum = isLeft
        scope.launch {
            glitter.animateTo(
                targetValue = 0f,
                animationSpec = GlitterAnimationSpec,
                initialVelocity = velocity
            )
        }
    }

    suspend fun animateGlass(pressed: Boolean): Job =
        coroutineScope {
            // coroutineScope suspends until both launched animations finish. A press snaps the
            // solid thumb on and fades it out while the texture fades in, and a release reverses
            // both.
            if (pressed) {
                launch { texture.animateTo(1f, GlassTextureAnimationSpec) }
                launch {
                    solidThumb.snapTo(1f)
                    solidThumb.animateTo(0f, GlassSolidFadeOutAnimationSpec)
                }
            } else {
                launch { texture.animateTo(0f, GlassTextureAnimationSpec) }
                launch { solidThumb.animateTo(1f, GlassSolidFadeInAnimationSpec) }
            }
        }

    suspend fun resetGlass() {
        // snapTo stops any running animation on each value before setting it.
        texture.snapTo(0f)
        solidThumb.snapTo(0f)
    }
}
