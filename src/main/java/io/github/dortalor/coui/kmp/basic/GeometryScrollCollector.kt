/*
 * Keeps a lazy list scrolled in step with a pixel position: each emitted position is looked up in
 * the current geometry, and the list scrolls to the containing item.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class GeometryScrollCollector(
    private val resolvedListState: LazyListState,
    private val currentGeometry: State<UnderlineTabGeometry>,
) : FlowCollector<Int> {
    override suspend fun emit(position: Int) {
        val geometry = currentGeometry.value
        val itemIndex = geometry.itemAt(position)
        if (itemIndex >= 0) {
            // The offset is the distance into that item, e.g. position 250 in a slot starting at
            // 200 scrolls to the item with offset 50.
            resolvedListState.scrollToItem(itemIndex, position - geometry.slotLefts[itemIndex])
        }
    }
}
