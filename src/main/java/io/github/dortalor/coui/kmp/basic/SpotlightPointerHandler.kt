/*
 * Drives a SpotLightState from one pointer per gesture: the first down starts a glow, moves of
 * that same pointer make it follow, and lifting or losing the pointer extinguishes it. Each update
 * is launched on the given scope, so the gesture loop never waits on it.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import io.github.dortalor.coui.kmp.effect.SpotLightState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 按下、移动、抬起时分别更新光效状态。
internal class SpotlightPointerHandler(
    private val enabled: Boolean,
    private val coroutineScope: CoroutineScope,
    private val spotlight: SpotLightState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        if (!enabled) return
        awaitEachGesture {
            // With requireUnconsumed set to false, the glow still starts when a child has already
            // consumed the down.
            val down = awaitFirstDown(requireUnconsumed = false)
            coroutineScope.launch { spotlight.glow(down.position) }
            while (true) {
                val event = awaitPointerEvent()
                val change = event.changes.firstOrNull { it.id == down.id }
                // The gesture ends when the tracked pointer is missing from the event or is
                // lifted, and other pointers are ignored.
                if (change == null || !change.pressed) break
                if (change.position != change.previousPosition) {
                    val position = change.position
                    coroutineScope.launch { spotlight.follow(position) }
                }
            }
            coroutineScope.launch { spotlight.extinguish() }
        }
    }
}
