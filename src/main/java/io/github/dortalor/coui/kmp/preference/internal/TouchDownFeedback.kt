package io.github.dortalor.coui.kmp.preference.internal

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput

// Invokes onTouchDown on every first pointer down, observed in the Initial pass so it fires even if children consume it.
internal fun Modifier.onTouchDown(
    enabled: Boolean,
    onTouchDown: () -> Unit,
): Modifier {
    // When disabled, no pointer handler is attached and touches pass through unchanged.
    if (!enabled) return this
    return pointerInput(Unit) {
        awaitEachGesture {
            // requireUnconsumed = false lets a down that another handler already consumed still
            // trigger the callback.
            awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            onTouchDown()
        }
    }
}
