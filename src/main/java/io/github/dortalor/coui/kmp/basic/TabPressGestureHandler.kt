/*
 * Watches each touch on the tab strip in the Initial pass, so it sees events before child content
 * does. It tells the strip when a finger goes down and, once every finger has lifted, releases the
 * strip if no drag happened.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

internal class TabPressGestureHandler(
    private val strip: TabStripScroller,
    private val scope: CoroutineScope,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // With requireUnconsumed set to false, the press still registers when the down event
            // is already consumed.
            awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            strip.touchDown()

            // Wait until every pointer has been lifted.
            var event = awaitPointerEvent(pass = PointerEventPass.Initial)
            while (event.changes.any { it.pressed }) {
                event = awaitPointerEvent(pass = PointerEventPass.Initial)
            }
            // A touch that turned into a drag is not released here.
            if (!strip.dragging) {
                strip.releaseWithoutDrag(scope)
            }
        }
    }
}
