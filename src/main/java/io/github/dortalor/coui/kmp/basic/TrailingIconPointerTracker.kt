/*
 * Records each gesture's first down id into slot 0 of the shared array, which
 * InputFieldQuickDeleteGesture reads and then clears.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TrailingIconPointerTracker(
    private val quickDeleteDown: Array<PointerId?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // The Initial pass runs before the Main pass, and consumed downs are accepted, so the
            // id is stored before handlers that consume on Main can hide it.
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            quickDeleteDown[0] = down.id
        }
    }
}
