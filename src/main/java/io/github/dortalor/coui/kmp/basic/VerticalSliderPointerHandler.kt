/*
 * Handles vertical slider presses without motion effects. A press cancels any active fling job and
 * commits its value, and moves are ignored. Release maps the pointer's y through pointerFraction
 * and commits the resulting value.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlinx.coroutines.Job

private class VerticalSliderPointerHandler(
    private val flingJob: MutableState<Job?>,
    private val onValueChangeFinishedState: State<(() -> Unit)?>,
    private val pointerFraction: (Float) -> Float,
    private val reportValue: (Float, Boolean) -> Unit,
    private val currentFractionToValue: State<(Float) -> Float>,
    private val currentSteps: State<Int>,
    private val onValueChangeState: State<(Float) -> Unit>,
) {
    suspend fun invoke(inputScope: PointerInputScope) {
        inputScope.detectSliderPress(
            Orientation.Vertical,
            onPress = { _, _ ->
                // a grab stops a coasting fling in place and commits the value it settled on
                flingJob.value?.let { if (it.isActive) { it.cancel(); onValueChangeFinishedState.value?.invoke() } }
            },
            onMove = { _, _ -> },
        ) { up ->
            if (up != null) {
                // Unlike the horizontal handler, no reverse flip is applied here; the fraction
                // comes straight from pointerFraction.
                val fraction = pointerFraction(up.y)
                val value = currentFractionToValue.value.invoke(fraction)
                // This keeps the same split as the horizontal handler: stepped values go through
                // reportValue and continuous ones straight to onValueChange. The finish callback
                // then fires once.
                if (currentSteps.value > 0) reportValue(value, false) else onValueChangeState.value.invoke(value)
                onValueChangeFinishedState.value?.invoke()
            }
        }
    }
}
