/*
 * Plays the Switch haptic effect as soon as a pointer touches down in a pointer-input scope.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect

private suspend fun AwaitPointerEventScope.awaitHapticTap(
    currentHaptic: State<(CouiHapticEffect) -> Unit>,
) {
    // A down that another handler has already consumed still counts, so the haptic fires anyway.
    awaitFirstDown(requireUnconsumed = false)
    // The callback is read from State at tap time, so the latest one is used.
    currentHaptic.value.invoke(CouiHapticEffect.Switch)
}
