package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.util.VelocityTracker
import io.github.dortalor.coui.kmp.effect.ConicLightState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 带 Intent 动效的 Slider 组件状态
 */
internal class IntentSliderState(
    private val scope: CoroutineScope,
    initialValue: Float
) {
    // --- 基础交互状态 ---
    var isPressed by mutableStateOf(false)
    var isDragging by mutableStateOf(false)
    var dragStartX = 0f
    var dragStartFraction = 0f
    var dragDelta = 0f
    var flingJob: Job? = null
    
    // --- 流体速度值数据 ---
    val visualValue = Animatable(initialValue)
    /**
     * Spec for the next showValue animation; null makes the next value snap. During a drag the
     * spec stays set across calls, but only IntentFollowHandAnimationSpec is actually used for
     * animating then.
     */
    var pendingSpec: AnimationSpec<Float>? = null

    /**
     * Clears flingJob in every case. Returns true only when a still-active job was cancelled, so
     * callers can tell whether a fling was interrupted.
     */
    fun stopFling(): Boolean {
        val job = flingJob ?: return false
        flingJob = null
        if (!job.isActive) return false
        job.cancel()
        return true
    }
    
    // --- 动画状态 ---
    val enlarge = Animatable(0f)
    /**
     * Starts true so that the wait in animateThumb passes before any enlarge has run. Only
     * updateEnlarge changes it afterwards.
     */
    var shrinking by mutableStateOf(true)
        private set
    val thumbRadius = Animatable(0f)
    var draggingDuringLoading by mutableStateOf(false)
    var loadingReturning by mutableStateOf(false)
        private set
    private var returnJob: Job? = null
    /**
     * Set on the first animateThumb call with showThumb true, so the starting radius snaps instead
     * of animating from zero.
     */
    private var thumbInitialized = false
    
    // --- 视觉效果状态 ---
    val conic = ConicLightState()
    val loading = IntentLoadingState(scope)
    val gradientAlpha = Animatable(0f)
    
    // --- 辅助工具与对象 ---
    val velocityTracker = VelocityTracker()
    private var enlargeJob: Job? = null
    
    var width = 0f
    var lastGradientLength = 0f

    /**
     * Returns early while a loading return owns visualValue, so incoming values can't interrupt
     * that animation.
     */
    suspend fun showValue(value: Float) {
        if (loadingReturning) return

        // Snaps when no spec is pending, or during a drag with any spec other than the follow-hand
        // one. Example: a spec is set and isDragging is false, so the value animates once, then
        // the spec is cleared and later values snap.
        if (pendingSpec == null || (isDragging && pendingSpec !== IntentFollowHandAnimationSpec)) {
            visualValue.snapTo(value)
        } else {
            visualValue.animateTo(value, pendingSpec!!)
            if (!isDragging) pendingSpec = null
        }
    }

    fun cancelLoadingReturn() {
        returnJob?.cancel()
        returnJob = null
        loadingReturning = false
        draggingDuringLoading = false
    }

    /**
     * Cancels any fling and earlier return first. If alreadyAtStart, only onComplete runs.
     * Otherwise it animates back to start, then snaps to latestValue() and calls onComplete.
     */
    fun startLoadingReturn(start: Float, alreadyAtStart: Boolean, latestValue: () -> Float, onReturn: () -> Unit, onComplete: () -> Unit) {
        stopFling()
        returnJob?.cancel()
        if (alreadyAtStart) {
            onComplete()
            return
        }

        loadingReturning = true
        onReturn()
        returnJob = scope.launch {
            try {
                visualValue.animateTo(start, IntentLoadingReturnAnimationSpec)
            } finally {
                // Clears the flag even when the job is cancelled. In that case the
                // CancellationException propagates, so the snap and onComplete below are skipped.
                loadingReturning = false
            }
            visualValue.snapTo(latestValue())
            onComplete()
        }
    }
    
    fun press(position: Offset, uptimeMillis: Long) {
        isPressed = true
        // Resets tracking so the velocity of a later fling comes only from this gesture's samples.
        velocityTracker.resetTracking()
        velocityTracker.addPosition(uptimeMillis, position)
    }
    
    fun updateEnlarge(enlarged: Boolean, minFraction: Float) {
        // Released while the grow animation is still below minFraction: the running animation is
        // left going, and the shrink starts once the value reaches minFraction minus
        // EnlargeEpsilon. So the enlarged look always becomes visible before it collapses.
        if (!enlarged && enlarge.isRunning && enlarge.targetValue == 1f && enlarge.value < minFraction) {
            enlargeJob = scope.launch {
                snapshotFlow { enlarge.value }.first { it >= minFraction - EnlargeEpsilon }
                shrinking = true
                enlarge.animateTo(0f, IntentEnlargeAnimationSpec)
            }
            return
        }
        
        // Read before cancelling so the new animation carries on from the interrupted motion.
        val velocity = enlarge.velocity
        enlargeJob?.cancel()
        shrinking = !enlarged
        enlargeJob = scope.launch {
            enlarge.animateTo(
                targetValue = if (enlarged) 1f else 0f,
                animationSpec = IntentEnlargeAnimationSpec,
                initialVelocity = velocity
            )
        }
    }

    suspend fun animateThumb(
        touched: Boolean,
        paused: Boolean,
        showThumb: Boolean,
        restRadius: Float,
        maxRadius: Float
    ) {
        if (!showThumb) {
            thumbRadius.snapTo(0f)
            return
        }
        if (!thumbInitialized) {
            thumbInitialized = true
            if (!touched) {
                thumbRadius.snapTo(if (paused) restRadius else 0f)
                return
            }
        }
        
        if (touched) {
            thumbRadius.animateTo(maxRadius, IntentThumbAppearAnimationSpec)
        } else {
            // Holds the thumb until the enlarge is shrinking or fully collapsed.
            snapshotFlow { shrinking || enlarge.value == 0f }.first { it }
            if (paused) {
                // Growing up to the rest radius uses the appear spec; coming down to it from a
                // larger radius uses the shrink spec.
                if (thumbRadius.value < restRadius) {
                    thumbRadius.animateTo(restRadius, IntentThumbAppearAnimationSpec)
                } else {
                    thumbRadius.animateTo(restRadius, IntentThumbShrinkAnimationSpec)
                }
            } else {
                thumbRadius.animateTo(0f, IntentThumbDisappearAnimationSpec)
            }
        }
    }
}
