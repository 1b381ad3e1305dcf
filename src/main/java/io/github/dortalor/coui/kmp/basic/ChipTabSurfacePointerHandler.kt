/*
 * Turns each pointer gesture into spotlight calls: glow at the first down position, follow on
 * every later event of that same pointer, and extinguish when it lifts, stops being pressed or
 * leaves the event. Each call is launched on the supplied scope, so the gesture loop never waits
 * on a spotlight animation.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUp

import io.github.dortalor.coui.kmp.effect.SpotLightState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * [PointerInputEventHandler] that drives [SpotLightState] from pointer events without consuming
 * them.
 */
private class ChipTabSurfacePointerHandler(
    private val scope: CoroutineScope,
    private val spotlight: SpotLightState,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // requireUnconsumed = false lets the spotlight react even when a child has already
            // consumed the down.
            val downEvent = awaitFirstDown(requireUnconsumed = false)
            scope.launch { spotlight.glow(downEvent.position) }

            while (true) {
                val moveEvent = awaitPointerEvent()
                // Only the pointer that started the gesture is tracked; if it is missing from an
                // event, the gesture ends.
                val change = moveEvent.changes.firstOrNull { it.id == downEvent.id } ?: break
                if (change.changedToUp() || !change.pressed) break
                scope.launch { spotlight.follow(change.position) }
            }

            scope.launch { spotlight.extinguish() }
        }
    }
}
