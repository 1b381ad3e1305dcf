/*
 * Flow collector that ignores each emitted value, makes the scroll bar fully visible and, unless
 * highlighted, schedules a fade-out after the default delay.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.flow.FlowCollector

internal class ScrollBarFadeCollector(
    private val isHighlighted: Boolean,
    private val fadeOut: ScrollBarFadeOut,
    private val opacity: MutableFloatState,
) : FlowCollector<Double> {
    override suspend fun emit(value: Double) {
        opacity.floatValue = 1f
        if (!isHighlighted) fadeOut.schedule(ScrollBarDefaults.FadeDelayMillis)
    }
}
