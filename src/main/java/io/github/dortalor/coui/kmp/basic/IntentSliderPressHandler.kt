/*
 * Handles horizontal press gestures through detectSliderPress in three stages. On press, it
 * cancels a loading return, flags a drag that starts during initial loading, stops any running
 * fling and records the press. On move, it feeds the velocity tracker and the touch motion. On
 * release, it clears the press, passes the tracked velocity to the touch motion and, when a
 * position is given, jumps the value there. The state, touchMotion and the State-wrapped callbacks
 * are shared with the rest of the slider and read at event time.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import io.github.dortalor.coui.kmp.effect.TouchMotionState
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect

import kotlin.ranges.ClosedFloatingPointRange

import kotlinx.coroutines.CoroutineScope

internal class IntentSliderPressHandler(
    private val state: IntentSliderState,
    private val touchMotion: TouchMotionState,
    private val currentLoadingDragReturn: State<Boolean>,
    private val currentPlaybackState: State<IntentSliderPlaybackState>,
    private val onValueChangeFinishedState: State<(() -> Unit)?>,
    private val scope: CoroutineScope,
    private val currentPadding: State<Float>,
    private val currentRtl: State<Boolean>,
    private val currentValueRange: State<ClosedFloatingPointRange<Float>>,
    private val feedback: SeekBarFeedbackState,
    private val couiHaptic: (CouiHapticEffect) -> Unit,
    private val currentValue: State<Float>,
    private val onValueChangeState: State<((Float) -> Unit)?>,
    private val currentHapticEffect: State<SliderDefaults.SliderHapticEffect>,
) : PointerInputEventHandler {
            override suspend fun PointerInputScope.invoke() {
                detectSliderPress(
                    Orientation.Horizontal,
                    { offset, time ->
                        state.cancelLoadingReturn()

                        // The flag is set only when loading drag return is enabled and playback is
                        // still LoadingInitial. Otherwise draggingDuringLoading keeps its earlier
                        // value until the release stage.
                        if (
                            currentLoadingDragReturn.value &&
                            currentPlaybackState.value == IntentSliderPlaybackState.LoadingInitial
                        ) {
                            state.draggingDuringLoading = true
                        }

                        // stopFling reports whether an animation was running. If a press cuts a
                        // fling short, the finished callback fires here, before the new press is
                        // recorded.
                        val wasAnimating = state.stopFling()
                        if (wasAnimating) {
                            onValueChangeFinishedState.value?.invoke()
                        }

                        // The press position and time are recorded in state first. The touch
                        // motion then starts from the same offset.
                        state.press(offset, time)
                        // this@invoke passes the PointerInputScope as the touch motion's density.
                        touchMotion.down(this@invoke, offset)
                    },
                    { offset, time ->
                        state.velocityTracker.addPosition(time, offset)
                        // Each move sample goes into the velocity tracker before the touch motion
                        // moves, so the release stage computes velocity from the whole gesture.
                        touchMotion.move(this@invoke, offset, scope)
                    },
                ) { offset: Offset? ->
                    state.isPressed = false
                    // The loading-drag flag outlives the release only while state still reports a
                    // drag in progress.
                    if (!state.isDragging) {
                        state.draggingDuringLoading = false
                    }
                    // The velocity comes from the samples added during moves, and both axes go to
                    // touchMotion.release.
                    val velocity = state.velocityTracker.calculateVelocity()
                    touchMotion.release(this@invoke, velocityX = velocity.x, velocityY = velocity.y, scope = scope)
                    // A release with a position counts as a tap: jump to the tapped value
                    if (offset != null) {
                        // The tapped x becomes a fraction using padding and RTL, then a value in
                        // the current range. It is animated with IntentClickAnimationSpec.
                        state.report(
                            targetValue =
                                fractionToValue(
                                    currentValueRange,
                                    positionToFraction(
                                        state,
                                        currentPadding,
                                        currentRtl,
                                        offset.x,
                                    ),
                                ),
                            feedback = feedback,
                            couiHaptic = couiHaptic,
                            currentValue = currentValue,
                            onValueChangeState = onValueChangeState,
                            currentValueRange = currentValueRange,
                            currentHapticEffect = currentHapticEffect,
                            accSpec = IntentClickAnimationSpec,
                        )
                        // A release with a null offset reports no value and fires no finished
                        // callback here.
                        onValueChangeFinishedState.value?.invoke()
                    }
                }
            }
        }
