/*
 * Sets innerButtonPressed while a press that something else inside the field consumed is held, and
 * clears it once every pointer lifts. Slot 0 of the shared array holds the down id that
 * TrailingIconPointerTracker stores on the Initial pass; it is read and cleared at each new down.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class InputFieldQuickDeleteGesture(
    private val quickDeleteDown: Array<PointerId?>,
    private val innerButtonPressed: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            val editorPressedSameFinger = quickDeleteDown[0] == down.id
            quickDeleteDown[0] = null
            // A consumed down counts as an inner button press only when it comes from a finger
            // other than the one recorded.
            if (down.isConsumed && !editorPressedSameFinger) {
                innerButtonPressed.value = true
                // Wait until every pointer of the gesture has been lifted.
                while (awaitPointerEvent().changes.any { it.pressed }) {
                }
                innerButtonPressed.value = false
            }
        }
    }
}
