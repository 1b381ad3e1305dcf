/*
 * Modifier element that creates a ScrollBarPointerInputNode around a suspend block and hands a
 * newer block to the existing node on update.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal class ScrollBarPointerInputElement(
    private val key1: Any?,
    private val key2: Any?,
    private val key3: Any?,
    private val key4: Any?,
    private val block: suspend PointerInputScope.() -> Unit
) : ModifierNodeElement<ScrollBarPointerInputNode>() {

    override fun create() = ScrollBarPointerInputNode(block)

    override fun update(node: ScrollBarPointerInputNode) {
        node.update(block)
    }

    /**
     * Equality checks only the four keys and ignores block, so an element whose keys match the
     * previous one does not trigger update, and the node keeps its old block.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrollBarPointerInputElement) return false
        return key1 == other.key1 && key2 == other.key2 && key3 == other.key3 && key4 == other.key4
    }

    override fun hashCode(): Int {
        // Null keys count as 0 and are combined with the multiplier 31, so elements that are equal
        // by keys get equal hashes.
        var result = key1?.hashCode() ?: 0
        result = 31 * result + (key2?.hashCode() ?: 0)
        result = 31 * result + (key3?.hashCode() ?: 0)
        result = 31 * result + (key4?.hashCode() ?: 0)
        return result
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "scrollBarPointerInput"
        properties["key1"] = key1
        properties["key2"] = key2
        properties["key3"] = key3
        properties["key4"] = key4
    }
}
