/*
 * Blocks a gesture that starts outside the panel by watching the first press in the Initial pass
 * and consuming it and every later change until all pointers lift.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal suspend fun AwaitPointerEventScope.blockOutsideTaps(
    panelBounds: () -> Rect,
    origin: OriginHolder,
) {
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    val bounds = panelBounds()
    // Empty bounds let every press through. Otherwise the press is shifted by origin.value before
    // the containment test.
    val inPanel = bounds.isEmpty || bounds.contains(down.position + origin.value)
    if (inPanel) return
    down.consume()
    do {
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        event.changes.forEach { it.consume() }
    } while (event.changes.any { it.pressed })
}
