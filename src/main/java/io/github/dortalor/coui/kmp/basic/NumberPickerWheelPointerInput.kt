/*
 * Handles touch input for a number picker wheel and turns each gesture into hold-to-scroll,
 * dragging, a fling, a one-step tap or a settle. Every gesture first marks the picker pressed and
 * cancels any running animation. A press outside the center row, made while nothing was animating,
 * launches a hold job. Moving past touch slop switches to dragging, which cancels that job and
 * moves the shared Animatable position in item units. On release, velocity and distance choose
 * among fling, step and settle, and animationJob tracks the running animation so the next press
 * can stop it.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.Density

import io.github.dortalor.coui.kmp.utils.CouiHapticEffect

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.sign

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds the shared picker state and the latest-value holders, which it only forwards to the hold,
 * fling, step and settle helpers; visibleItemCount splits the component height into equal rows.
 */
internal class NumberPickerWheelPointerInput(
    private val visibleItemCount: Int,
    private val scope: CoroutineScope,
    private val position: Animatable<Float, AnimationVector1D>,
    private val maxFlingVelocity: Float,
    private val minFlingVelocity: Float,
    private val pressed: MutableState<Boolean>,
    private val animationJob: MutableState<Job?>,
    private val latestCanWrap: State<Boolean>,
    private val latestItemCount: State<Int>,
    private val tracker: NumberPickerTracker,
    private val latestPerformHaptic: State<(CouiHapticEffect, Float) -> Unit>,
    private val latestMaxFlingVelocity: State<Float>,
    private val latestPlayClick: State<() -> Unit>,
    private val latestOnValueChange: State<(Int) -> Unit>,
    private val latestIgnoredIndex: State<Int>,
    private val latestRangeStart: State<Int>,
    private val latestStepInterval: State<Long>,
    private val density: Density
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Touch slop and long-press timeout are read once per pointer-input session and reused by
        // every gesture.
        val touchSlop = viewConfiguration.touchSlop
        val longPressTimeout = viewConfiguration.longPressTimeoutMillis
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            // With a height of 300 px and 5 visible items, itemHeight is 60 and targetY is 150, so
            // the center row spans 120 to 180.
            val itemHeight = size.height.toFloat() / visibleItemCount
            val targetY = size.height / 2f

            var released = false
            pressed.value = true

            // This is captured before the cancel, because isActive would read false afterwards. A
            // press that only interrupts an animation should stop it without also starting
            // hold-scroll.
            val wasAnimating = animationJob.value?.isActive == true
            animationJob.value?.cancel()

            // Pressing above or below the center row starts hold-to-scroll in that direction.
            val startScroll = if (!wasAnimating) {
                when {
                    // In the 60 px example, a press at y=100 (below 120) gives -1 and a press at
                    // y=200 (above 180) gives 1.
                    down.position.y < targetY - itemHeight / 2 -> -1
                    down.position.y > targetY + itemHeight / 2 -> 1
                    else -> 0
                }
            } else {
                0
            }
            // The hold job runs in the outer scope so it keeps going while this loop waits for
            // pointer events; it is cancelled once dragging starts or the gesture ends.
            val holdJob = if (startScroll != 0) {
                scope.launch(
                    block = holdJob(
                        longPressTimeout = longPressTimeout,
                        holdScroll = startScroll,
                        position = position,
                        animationJob = animationJob,
                        latestCanWrap = latestCanWrap,
                        latestItemCount = latestItemCount,
                        tracker = tracker,
                        latestPerformHaptic = latestPerformHaptic,
                        latestMaxFlingVelocity = latestMaxFlingVelocity,
                        latestPlayClick = latestPlayClick,
                        latestOnValueChange = latestOnValueChange,
                        latestIgnoredIndex = latestIgnoredIndex,
                        latestRangeStart = latestRangeStart,
                        scope = scope,
                        latestStepInterval = latestStepInterval
                    )
                )
            } else {
                null
            }

            // These keep the down values unless the pointer is released, so the tap test below
            // compares the release point and time against the press.
            var dragPosition = down.position.y
            var dragTimestamp = down.uptimeMillis
            val velocityTracker = VelocityTracker().apply {
                addPosition(down.uptimeMillis, down.position)
            }
            // Successive drag deltas add up in trackedPosition instead of reading position.value,
            // which may still be animating toward an earlier target.
            var trackedPosition = position.value
            var lastDragY = down.position.y
            var dragDelta = 0f
            var hasDragged = false
            do {
                val event = awaitPointerEvent()
                // Only the pointer that started the gesture is followed. If it disappears from an
                // event, the loop ends with released still false, so neither fling nor tap can run
                // afterwards.
                val change = event.changes.firstOrNull { it.id == down.id }
                if (change != null) {
                    velocityTracker.addPosition(
                        timeMillis = change.uptimeMillis,
                        position = change.position
                    )
                    if (change.pressed) {
                        if (!hasDragged) {
                            // Below the slop, movement neither scrolls nor consumes. On crossing
                            // it, trackedPosition is resynced because the hold job may have moved
                            // the wheel.
                            if (abs(change.position.y - down.position.y) > touchSlop) {
                                hasDragged = true
                                holdJob?.cancel()
                                animationJob.value?.cancel()
                                trackedPosition = position.value
                            }
                        } else {
                            // With itemHeight 60, moving the finger 30 px down gives dragDelta 30
                            // and lowers the target by 0.5 items.
                            dragDelta = change.position.y - lastDragY
                            val unclamped = trackedPosition - dragDelta / itemHeight
                            trackedPosition = clampPosition(
                                canWrap = latestCanWrap,
                                itemCount = latestItemCount,
                                position = unclamped
                            )
                            scope.launch(block = animateToPosition(position, trackedPosition))
                        }
                        if (hasDragged) {
                            change.consume()
                        }
                        // lastDragY is updated on every pressed move, including before the slop is
                        // crossed, so the first drag step measures from the previous event rather
                        // than jumping by the whole slop distance.
                        lastDragY = change.position.y
                    } else {
                        dragPosition = change.position.y
                        dragTimestamp = change.uptimeMillis
                        released = true
                        break
                    }
                } else {
                    break
                }
            } while (true)

            // This cancel covers both a release and a lost pointer, since both leave the loop
            // here.
            holdJob?.cancel()
            pressed.value = false

            // Velocity is in pixels per second and is clamped before the fling threshold test;
            // fling receives it scaled by numberPickerFlingVelocityRatio.
            val velocity = velocityTracker.calculateVelocity().y
                .coerceIn(-maxFlingVelocity, maxFlingVelocity)
            val isAnimatingAfterDrag = animationJob.value?.isActive == true
            // Fling is checked first, so a fast flick flings even if it never crossed touch slop.
            if (released && abs(velocity) > minFlingVelocity) {
                fling(
                    density = density,
                    tracker = tracker,
                    position = position,
                    latestCanWrap = latestCanWrap,
                    latestItemCount = latestItemCount,
                    latestPerformHaptic = latestPerformHaptic,
                    latestMaxFlingVelocity = latestMaxFlingVelocity,
                    latestPlayClick = latestPlayClick,
                    latestOnValueChange = latestOnValueChange,
                    latestIgnoredIndex = latestIgnoredIndex,
                    latestRangeStart = latestRangeStart,
                    scope = scope,
                    animationJob = animationJob,
                    velocity = velocity * numberPickerFlingVelocityRatio,
                    itemHeight = itemHeight,
                    startFromPosition = if (hasDragged) {
                        // trackedPosition is used after a drag because the launched move
                        // animations may not have reached it yet.
                        trackedPosition
                    } else {
                        position.value
                    },
                    fromDragDelta = dragDelta
                )
            } else if (
                released &&
                abs(dragPosition - down.position.y) <= touchSlop &&
                dragTimestamp - down.uptimeMillis < longPressTimeout
            ) {
                // A short tap on a row other than the center one steps toward it.
                val tapOffset = floor(dragPosition / itemHeight).toInt() - visibleItemCount / 2
                // Only the sign is passed on, so a tap one row or two rows below the center steps
                // in the same direction.
                if (tapOffset != 0) {
                    step(
                        position = position,
                        animationJob = animationJob,
                        latestCanWrap = latestCanWrap,
                        latestItemCount = latestItemCount,
                        tracker = tracker,
                        latestPerformHaptic = latestPerformHaptic,
                        latestMaxFlingVelocity = latestMaxFlingVelocity,
                        latestPlayClick = latestPlayClick,
                        latestOnValueChange = latestOnValueChange,
                        latestIgnoredIndex = latestIgnoredIndex,
                        latestRangeStart = latestRangeStart,
                        scope = scope,
                        direction = sign(tapOffset.toFloat()).toInt()
                    )
                } else {
                    // A tap on the center row does not step and only runs the tap settle
                    // animation.
                    launchAnimation(
                        scope = scope,
                        animationJob = animationJob,
                        block = tapSettleAnimation(
                            position = position,
                            tracker = tracker,
                            latestCanWrap = latestCanWrap,
                            latestItemCount = latestItemCount,
                            latestPerformHaptic = latestPerformHaptic,
                            latestMaxFlingVelocity = latestMaxFlingVelocity,
                            latestPlayClick = latestPlayClick,
                            latestOnValueChange = latestOnValueChange,
                            latestIgnoredIndex = latestIgnoredIndex,
                            latestRangeStart = latestRangeStart
                        )
                    )
                }
            } else if (!isAnimatingAfterDrag) {
                // Any other ending (a slow drag release, a long press or a lost pointer) settles
                // the wheel, unless the animation tracked in animationJob is still active.
                launchAnimation(
                    scope = scope,
                    animationJob = animationJob,
                    block = settleAnimation(
                        position = position,
                        tracker = tracker,
                        latestCanWrap = latestCanWrap,
                        latestItemCount = latestItemCount,
                        latestPerformHaptic = latestPerformHaptic,
                        latestMaxFlingVelocity = latestMaxFlingVelocity,
                        latestPlayClick = latestPlayClick,
                        latestOnValueChange = latestOnValueChange,
                        latestIgnoredIndex = latestIgnoredIndex,
                        latestRangeStart = latestRangeStart
                    )
                )
            }
        }
    }
}
