/*
 * Keeps a hover flag in sync with mouse pointers over the scroll bar strip. It loops forever over
 * Initial-pass events and writes the result after every event without consuming anything.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerType

internal suspend fun AwaitPointerEventScope.trackScrollBarHover(
    isVertical: Boolean,
    scope: PointerInputScope,
    touchTargetPx: Float,
    rtl: Boolean,
    isHovered: MutableState<Boolean>,
) {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // An Exit event clears hover outright; otherwise any mouse change inside the strip counts,
        // so touch and stylus changes never set it.
        val hovered = event.type != PointerEventType.Exit &&
            event.changes.any { change ->
                change.type == PointerType.Mouse &&
                    scope.isPointInStrip(
                        isVertical,
                        touchTargetPx,
                        rtl,
                        change.position,
                    )
            }
        isHovered.value = hovered
    }
}
