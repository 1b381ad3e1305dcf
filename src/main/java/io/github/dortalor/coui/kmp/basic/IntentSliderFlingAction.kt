/*
 * Runs one fling of the intent slider. The current value becomes a track fraction and goes to
 * flingSliderTrack along with a clamped velocity. Each fraction the callback receives is mapped
 * back to a value and reported through state.report. After flingSliderTrack returns, the finished
 * callback runs once. All State fields are read when used, so a range or direction change during
 * the fling takes effect on the next reported fraction.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.State

import io.github.dortalor.coui.kmp.utils.CouiHapticEffect

import kotlin.ranges.ClosedFloatingPointRange

import kotlinx.coroutines.CoroutineScope

internal class IntentSliderFlingAction(
    private val velocity: Float,
    private val length: Float,
    private val currentValue: State<Float>,
    private val currentValueRange: State<ClosedFloatingPointRange<Float>>,
    private val currentRtl: State<Boolean>,
    private val state: IntentSliderState,
    private val feedback: SeekBarFeedbackState,
    private val couiHaptic: (CouiHapticEffect) -> Unit,
    private val onValueChangeState: State<((Float) -> Unit)?>,
    private val currentHapticEffect: State<SliderDefaults.SliderHapticEffect>,
    private val onValueChangeFinishedState: State<(() -> Unit)?>,
) {
            suspend operator fun invoke(scope: CoroutineScope) {
                val initialFraction =
                    valueToIntentFraction(currentValue.value, currentValueRange.value)
                // The velocity is limited to ±IntentFlingMaxVelocity, and reverseDirection follows
                // RTL. The callback mirrors the fraction in RTL, so a fraction of 0.3 reports the
                // value at 0.7 of the range.
                flingSliderTrack(
                    startFraction = initialFraction,
                    velocity = velocity.coerceIn(-IntentFlingMaxVelocity, IntentFlingMaxVelocity),
                    trackLength = length,
                    reverseDirection = currentRtl.value,
                ) { fraction, _ ->
                    state.report(
                        targetValue =
                            fractionToValue(
                                currentValueRange,
                                if (currentRtl.value) 1f - fraction else fraction,
                            ),
                        feedback = feedback,
                        couiHaptic = couiHaptic,
                        currentValue = currentValue,
                        onValueChangeState = onValueChangeState,
                        currentValueRange = currentValueRange,
                        currentHapticEffect = currentHapticEffect,
                        accSpec = IntentFollowHandAnimationSpec,
                    )
                }
                // This runs once per invoke, after flingSliderTrack returns. It is skipped if no
                // finished callback is set.
                onValueChangeFinishedState.value?.invoke()
            }
        }
