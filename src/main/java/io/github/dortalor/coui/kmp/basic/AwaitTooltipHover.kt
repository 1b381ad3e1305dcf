/*
 * Loops forever over pointer events in the Main pass and reacts only when the first change comes
 * from a mouse. Showing is launched in the enclosing scope so the loop keeps reading events while
 * it runs.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.MutatePriority
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerType
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Mouse hover shows the tooltip; leaving dismisses it unless the state is persistent. */
internal suspend fun PointerInputScope.awaitTooltipHover(state: TooltipState) {
    coroutineScope {
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Main)
                // Only the first change's type is checked, so a multi-pointer event is judged by
                // its first pointer alone.
                if (event.changes[0].type == PointerType.Mouse) {
                    when (event.type) {
                        PointerEventType.Enter -> launch { state.show(MutatePriority.UserInput) }
                        PointerEventType.Exit -> if (!state.isPersistent) state.dismiss()
                    }
                }
            }
        }
    }

}
