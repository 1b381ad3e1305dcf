package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal suspend fun AwaitPointerEventScope.trackPreciseClickTouch(state: PreciseClickState) {
    // The press is never consumed; touchPoint is overwritten on every new press, including already
    // consumed ones.
    while (true) {
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        // Remember the press position in window coordinates, or Unspecified when the anchor is detached.
        state.touchPoint = state.anchorCoordinates
            ?.takeIf { it.isAttached }
            ?.localToWindow(down.position)
            ?: Offset.Unspecified
    }
}
