/*
 * Starts scroll-bar hover tracking inside a pointer-event scope and passes the enclosing
 * PointerInputScope so the tracker can test positions against the strip. It suspends for as long
 * as the tracking loop runs.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.scrollBarHoverInput(
    isVertical: Boolean,
    touchTargetPx: Float,
    rtl: Boolean,
    isHovered: MutableState<Boolean>,
) {
    awaitPointerEventScope {
        trackScrollBarHover(
            isVertical = isVertical,
            scope = this@scrollBarHoverInput,
            touchTargetPx = touchTargetPx,
            rtl = rtl,
            isHovered = isHovered,
        )
    }
}
