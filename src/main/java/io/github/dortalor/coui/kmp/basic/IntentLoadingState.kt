/*
 * Runs two repeating 0-to-1 sweeps, initial for full loading and buffering for partial loading, in
 * reaction to IntentVisualState changes. onVisualStateChanged first stops the sweep of the state
 * being left and then starts the sweep of the state being entered. Each Animatable has a single
 * job slot, and every start or stop replaces that job with a coroutine launched in the given
 * scope. When full loading ends, the initial sweep either snaps to 0 or runs on to 1, with
 * initialTailActive set to true until it gets there.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class IntentLoadingState(
    private val scope: CoroutineScope
) {
    private var bufferingJob: Job? = null
    private var initialJob: Job? = null

    val initial = Animatable(0f)
    val buffering = Animatable(0f)

    var initialTailActive by mutableStateOf(false)
        private set

    private var lastState = IntentVisualState.Static

    fun onVisualStateChanged(visualState: IntentVisualState) {
        // Repeated states are ignored, and because lastState starts as Static, an early Static
        // call does nothing.
        if (lastState == visualState) return
        val previous = lastState
        lastState = visualState

        when (previous) {
            IntentVisualState.LoadingFull -> stopInitial(fast = visualState == IntentVisualState.DraggingConeLight)
            IntentVisualState.LoadingPartial -> stopBuffering()
            else -> Unit
        }

        when (visualState) {
            IntentVisualState.LoadingFull -> startInitial()
            IntentVisualState.LoadingPartial -> startBuffering()
            else -> Unit
        }
    }

    private fun startInitial() {
        val activeJob = initialJob
        // A running loop is left alone, but a running tail is cancelled so the loop restarts from
        // 0.
        if (activeJob?.isActive == true && !initialTailActive) return
        activeJob?.cancel()
        initialTailActive = false
        initialJob = scope.launch { loop(initial) }
    }

    private fun stopInitial(fast: Boolean) {
        // The velocity is read before cancelling, so the tail keeps the speed of the interrupted
        // sweep.
        val velocity = initial.velocity
        initialJob?.cancel()
        // A move into DraggingConeLight, or progress already at or past TailSkipProgress, resets
        // at once instead of finishing the sweep.
        if (fast || initial.value >= TailSkipProgress) {
            initialTailActive = false
            initialJob = scope.launch { initial.snapTo(0f) }
        } else {
            // Let the running sweep finish to the end before resetting.
            initialTailActive = true
            initialJob = scope.launch {
                initial.animateTo(1f, IntentLoadingAnimationSpec, velocity)
                initialTailActive = false
                initial.snapTo(0f)
            }
        }
    }

    private fun startBuffering() {
        if (bufferingJob?.isActive == true) return
        bufferingJob = scope.launch { loop(buffering) }
    }

    private fun stopBuffering() {
        bufferingJob?.cancel()
        // Cancelling alone would leave the bar frozen mid-sweep, so a new job snaps it back to 0.
        bufferingJob = scope.launch { buffering.snapTo(0f) }
    }

    // Repeats the 0 -> 1 sweep until the calling job is cancelled.
    private suspend fun loop(progress: Animatable<Float, AnimationVector1D>) {
        // Snapping first makes every restarted loop begin at 0 and not at the value where the
        // previous job stopped.
        progress.snapTo(0f)
        while (true) {
            progress.animateTo(1f, IntentLoadingAnimationSpec)
            progress.snapTo(0f)
        }
    }
}
