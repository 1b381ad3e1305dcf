/*
 * Turns pointer drags on a switch into spring animations of the shared motion fraction and, on
 * release, settles the thumb at 0 or 1 and reports any change of checked state. Both callbacks
 * passed to detectSwitchDrag launch coroutines in the given scope. The checked value, change
 * callback and haptic callback are read through State at release time, so the values current then
 * are used.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import io.github.dortalor.coui.kmp.utils.CouiHapticEffect

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SwitchDragHandler(
    private val motion: SwitchMotionState,
    private val isRtl: Boolean,
    private val coroutineScope: CoroutineScope,
    private val currentChecked: State<Boolean>,
    private val currentOnCheckedChange: State<((Boolean) -> Unit)?>,
    private val currentCouiHaptic: State<(CouiHapticEffect) -> Unit>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectSwitchDrag(
            motion = motion,
            isRtl = isRtl,
            onDrag = { target ->
                coroutineScope.launch {
                    // Each drag update starts a new animation toward the drag target, which
                    // interrupts any earlier one still running on the same Animatable.
                    motion.fraction.animateTo(target, SwitchMotion.dragSpring)
                }
            },
            onDragEnd = { velocity ->
                coroutineScope.launch {
                    val travelPx = with(this@invoke) { SwitchDefaults.Travel.toPx() }
                    // Transform velocity expressed in switch fractions
                    val velocityLimit = if (travelPx > 0f) {
                        // Travel and threshold are both converted with the same density, so the
                        // limit is a ratio in switch fractions: a 20dp travel gives 285.7143 / 20
                        // ≈ 14.29.
                        with(this@invoke) { SwitchMotion.transformVelocity.toPx() } / travelPx
                    } else {
                        // With zero travel the limit is 0, so attachTarget decides by position
                        // alone and the initial velocity is clamped to zero.
                        0f
                    }
                    val attachTarget = SwitchMotion.attachTarget(
                        fraction = motion.fraction.value,
                        velocity = velocity,
                        velocityLimit = velocityLimit
                    )
                    motion.isAttaching = true
                    try {
                        // The release velocity is clamped to ±velocityLimit so the settle spring
                        // never starts faster than the fling threshold.
                        motion.fraction.animateTo(
                            targetValue = attachTarget,
                            animationSpec = SwitchMotion.attachSpring,
                            initialVelocity = velocity.coerceIn(-velocityLimit, velocityLimit)
                        )
                        // Reached only when the spring completes; an interrupted animateTo throws,
                        // which skips the callback, the haptic and settleCount.
                        val checkedNow = motion.fraction.value >= 0.5f
                        // Dragging back to the starting side changes nothing, so no callback or
                        // haptic fires.
                        if (checkedNow != currentChecked.value) {
                            currentOnCheckedChange.value?.invoke(checkedNow)
                            currentCouiHaptic.value(CouiHapticEffect.Switch)
                        }
                        motion.settleCount += 1
                    } finally {
                        // Runs on cancellation too, so both flags are always cleared after a
                        // settle attempt.
                        motion.isAttaching = false
                        motion.isDragging = false
                    }
                }
            }
        )
    }
}
