/*
 * Animates one chip in a group: the caller passes each new layout slot to sync, which decides
 * whether the chip snaps, slides, fades in or fades out. Coroutines in the caller's scope run
 * Animatables and copy each frame into the offset, alpha and scale state for drawing. Each kind of
 * motion keeps one job, so a newer call cancels the older one. isPlaced stays true during a
 * fade-out until onFadedOut fires.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ChipGroupItemMotion(
    private val addedToGroup: Boolean,
) {
    var shown = false
        private set
    var position: IntOffset = IntOffset.Zero
        private set
    var offset by mutableStateOf(Offset.Zero)
        private set
    var alpha by mutableFloatStateOf(1f)
        private set
    var scale by mutableFloatStateOf(1f)
        private set

    private val moveAnimation = Animatable(Offset.Zero, Offset.VectorConverter, ChipGroupOffsetVisibilityThreshold)
    private val alphaAnimation = Animatable(1f, ChipGroupFadeVisibilityThreshold)
    private val scaleAnimation = Animatable(1f, ChipGroupFadeVisibilityThreshold)
    private var moveJob: Job? = null
    private var fadeJob: Job? = null
    private var scaleJob: Job? = null
    private var fadingOut = false
    /**
     * Stays false until the first non-null target, so the scale-in effect can happen at most once.
     */
    private var hasPosition = false

    val isPlaced: Boolean
        get() = shown || fadingOut

    fun sync(
        target: IntOffset?,
        animate: Boolean,
        scope: CoroutineScope,
        onFadedOut: () -> Unit,
    ) {
        if (target != null) {
            when {
                // Without animation, every running job is cancelled and the chip jumps to its slot
                // fully visible.
                !animate -> settle(true)
                shown -> {
                    if (target != position) moveTo(target, scope)
                }
                else -> fadeIn(addedToGroup && !hasPosition, scope)
            }
            // Recorded after the branches because moveTo needs the previous position to work out
            // how far the chip jumped.
            position = target
            hasPosition = true
            shown = true
            fadingOut = false
        } else if (shown) {
            shown = false
            // Only the animated path calls onFadedOut; settle(false) hides the chip at once
            // without calling it.
            if (animate) fadeOut(scope, onFadedOut)
            else settle(false)
        }
    }

    fun cancel() {
        moveJob?.cancel()
        fadeJob?.cancel()
        scaleJob?.cancel()
    }

    private fun settle(visible: Boolean) {
        cancel()
        fadingOut = false
        offset = Offset.Zero
        alpha = if (visible) 1f else 0f
        scale = 1f
    }

    private fun moveTo(target: IntOffset, scope: CoroutineScope) {
        // Keep the item visually in place at the new position, then spring the offset back to zero.
        val current = Snapshot.withoutReadObservation { offset }
        val delta = position - target
        // Example: moving from (100, 0) to (40, 0) with zero offset gives start (60, 0), so the
        // chip is drawn where it was and then springs to zero.
        val start = current + Offset(delta.x.toFloat(), delta.y.toFloat())
        offset = start
        // Passing on the velocity of a slide already running lets a second move carry on smoothly
        // instead of starting from rest.
        val currentVelocity = moveAnimation.velocity
        moveJob?.cancel()
        moveJob = scope.launch {
            moveAnimation.snapTo(start)
            moveAnimation.animateTo(
                targetValue = Offset.Zero,
                animationSpec = ChipGroupMoveSpring,
                initialVelocity = currentVelocity,
            ) {
                offset = value
            }
        }
    }

    private fun fadeIn(scaleIn: Boolean, scope: CoroutineScope) {
        moveJob?.cancel()
        offset = Offset.Zero
        // Starting from the current alpha when a fade-out is interrupted stops the chip flashing
        // to transparent.
        val start = if (fadingOut) Snapshot.withoutReadObservation { alpha } else 0f
        alpha = start
        fadeJob?.cancel()
        fadeJob = scope.launch {
            alphaAnimation.snapTo(start)
            alphaAnimation.animateTo(1f, ChipGroupFadeSpring) { alpha = value }
        }
        if (scaleIn) {
            scale = ChipGroupAppearScale
            scaleJob?.cancel()
            scaleJob = scope.launch {
                scaleAnimation.snapTo(ChipGroupAppearScale)
                scaleAnimation.animateTo(1f, ChipGroupFadeSpring) { scale = value }
            }
        }
    }

    private fun fadeOut(scope: CoroutineScope, onFadedOut: () -> Unit) {
        fadingOut = true
        val start = Snapshot.withoutReadObservation { alpha }
        fadeJob?.cancel()
        fadeJob = scope.launch {
            alphaAnimation.snapTo(start)
            alphaAnimation.animateTo(0f, ChipGroupFadeSpring) { alpha = value }
            // If the job is cancelled, animateTo throws, so these lines are skipped and a chip
            // shown again mid-fade is not reported as faded out.
            fadingOut = false
            onFadedOut()
        }
    }
}
