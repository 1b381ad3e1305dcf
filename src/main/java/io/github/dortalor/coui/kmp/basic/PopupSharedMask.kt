package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.animate
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import io.github.dortalor.coui.kmp.squircle.addSquircleRect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Shared highlight mask for popup list rows: tracks the pressed row's geometry,
// a press progress and the travel between the previous and the new row.
@Stable
internal class PopupSharedMask {
    // Press progress: 0 when hidden, animated toward 1 while a row is pressed.
    var press by mutableFloatStateOf(0f)
        private set
    private var pressVelocity = 0f
    private var pressJob: Job? = null

    var travel by mutableFloatStateOf(1F)
        internal set
    private var travelJob: Job? = null

    var target by mutableStateOf<PopupListItemHandle?>(null)
        private set

    var exiting by mutableStateOf(false)
        private set

    private var from by mutableStateOf<MaskGeometry?>(null)
    private var to by mutableStateOf<MaskGeometry?>(null)

    var travelSpec: SpringSpec<Float> = PopupMaskTravelSpring

    val isTravelling: Boolean
        get() = travelJob?.isActive == true

    fun current(): MaskGeometry? {
        val destination = to ?: return null
        val source = from ?: return destination
        return source.lerp(destination, travel.coerceIn(0F, 1F))
    }

    // Picks the defining cross-movement: a fresh appearance snaps with a pure press
    // pop (no travel); pointer handoff and repositioning push between old and new row.
    fun attach(row: PopupListItemHandle, geometry: MaskGeometry, scope: CoroutineScope) {
        val currentGeometry = current()
        val wasExiting = exiting
        exiting = false
        target = row
        // A fresh mask, one still leaving or one with no visible press snaps straight onto the new
        // row, because travelling from a vanished rect would look wrong.
        if (currentGeometry == null || wasExiting || press <= 0F) {
            travelJob?.cancel()
            from = null
            to = geometry
            travel = 1F
        } else if (currentGeometry != geometry) {
            travelJob?.cancel()
            from = currentGeometry
            to = geometry
            travel = 0F
            // Read before launch so the spring in effect at attach time is used even if travelSpec
            // changes before the coroutine starts.
            val spec = travelSpec
            travelJob = scope.launch {
                animate(
                    initialValue = 0F,
                    targetValue = 1F,
                    animationSpec = spec,
                    block = { value, _ -> travel = value },
                )
            }
        }
        enterPress(scope)
    }

    // Snaps the mask onto the given geometry at the given press progress,
    // then animates the press out and removes the mask.
    fun flash(
        row: PopupListItemHandle,
        geometry: MaskGeometry,
        progress: Float,
        scope: CoroutineScope,
    ) {
        travelJob?.cancel()
        pressJob?.cancel()
        from = null
        to = geometry
        travel = 1F
        target = null
        // Marking the mask as exiting makes the next attach snap instead of travelling away from
        // this flashed row.
        exiting = true
        press = progress.coerceIn(0F, 1F)
        pressVelocity = 0F
        pressJob = scope.launch {
            animatePress(target = 0F)
            // An attach or clear during the fade resets exiting, so teardown is skipped and the
            // new row's geometry survives.
            if (exiting) {
                exiting = false
                from = null
                to = null
                travel = 1F
            }
        }
    }

    // Writes the interpolated rect into the path. Returns the clamped press
    // factor (0 = nothing to draw this frame).
    fun buildPath(path: Path, squircleEnabled: Boolean): Float {
        val factor = press.coerceIn(0F, 1F)
        if (factor <= 0F) return 0F
        val to = to ?: return 0F
        val from = from
        // Springs can overshoot past 1, so travel is clamped to keep the rect between the two
        // rows.
        val travel = travel.coerceIn(0F, 1F)
        val left = if (from == null) to.left else mix(travel, from.left, to.left)
        val top = if (from == null) to.top else mix(travel, from.top, to.top)
        val right = if (from == null) to.right else mix(travel, from.right, to.right)
        val bottom = if (from == null) to.bottom else mix(travel, from.bottom, to.bottom)
        // A collapsed or inverted rect has nothing to draw.
        if (right <= left || bottom <= top) return 0F

        val radius = if (from == null) to.radius else mix(travel, from.radius, to.radius)
        val weight = if (from == null) to.weight else mix(travel, from.weight, to.weight)
        path.rewind()
        path.addSquircleRect(
            width = right - left,
            height = bottom - top,
            cornerRadius = radius,
            weight = weight,
            squircleEnabled = squircleEnabled,
        )
        // The squircle is built at the origin and then moved into place.
        path.translate(Offset(x = left, y = top))
        return factor
    }

    fun refresh(geometry: MaskGeometry) {
        // A layout refresh waits until travel ends so a running slide is not cut short.
        if (isTravelling) return
        from = null
        to = geometry
        travel = 1F
    }

    private fun enterPress(scope: CoroutineScope) {
        pressJob?.cancel()
        pressJob = scope.launch {
            animatePress(target = 1F)
        }
    }

    // Stops early once press reaches [stopAt]; NaN runs the spring to its end.
    private suspend fun animatePress(target: Float, stopAt: Float = Float.NaN) {
        try {
            animate(
                initialValue = press,
                targetValue = target,
                initialVelocity = pressVelocity,
                animationSpec = PopupMaskPressSpring,
                block = { value, velocity ->
                    press = value
                    pressVelocity = velocity
                    if (!stopAt.isNaN() && value >= stopAt) throw PressMaskThresholdReached()
                },
            )
        } catch (_: PressMaskThresholdReached) {
            // Velocity is kept, so the collapse that follows starts from the rising speed.
            return
        }
        // Only a spring that ran to its end resets velocity, so the next press starts at rest.
        pressVelocity = 0F
    }

    // The close flow that lets hover exit animations play before the quad is
    // removed.
    fun exit(scope: CoroutineScope) {
        // Does nothing when no row is attached and no exit is running.
        if (target == null && !exiting) return
        exiting = true
        target = null
        pressJob?.cancel()
        pressJob = scope.launch {
            // An unfinished press pop first rises to 0.7, then collapses.
            if (press > 0F && press < 0.7F) {
                animatePress(target = 1F, stopAt = 0.7F)
            }
            animatePress(target = 0F)
            if (exiting) {
                exiting = false
                travelJob?.cancel()
                from = null
                to = null
                travel = 1F
            }
        }
    }

    fun clear() {
        pressJob?.cancel()
        travelJob?.cancel()
        exiting = false
        target = null
        from = null
        to = null
        travel = 1F
        press = 0F
        pressVelocity = 0F
    }

    /**
     * Linear blend, for example progress 0.25 from 10 to 30 gives 15.
     */
    private fun mix(progress: Float, from: Float, to: Float): Float =
        from + (to - from) * progress
}

/** Ends the press animation early once the tint is visible enough; caught by the animation that throws it. */
private class PressMaskThresholdReached : kotlinx.coroutines.CancellationException("PressMaskThresholdReached")
