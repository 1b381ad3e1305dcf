/*
 * Holds the toolbar items and their rectangles as index-aligned lists, and hit tests by mapping a
 * position to one shared index. Only items is snapshot state; itemBounds is a plain field.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

internal class FloatingEditToolbarState {
    var items by mutableStateOf<List<FloatingEditToolbarItemHandle?>>(emptyList())
    var itemBounds: List<Rect> = emptyList()

    val touchFeedbackEnabled: Boolean
        get() = items.isEmpty() || items.any { it?.enabled ?: true }

    fun itemAt(position: Offset): FloatingEditToolbarItemHandle? =
        items.getOrNull(indexAt(position))

    fun boundsAt(position: Offset): Rect? =
        itemBounds.getOrNull(indexAt(position))

    /**
     * The first rectangle containing the point wins, with edges inclusive. A result of -1 makes
     * both getOrNull lookups return null.
     */
    private fun indexAt(position: Offset): Int {
        val x = position.x
        val y = position.y
        itemBounds.forEachIndexed { index, bounds ->
            if (x in bounds.left..bounds.right && y in bounds.top..bounds.bottom) return index
        }
        return -1
    }
}
