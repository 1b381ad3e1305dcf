/*
 * Wraps a LayerBackdrop for Compose. As a data class it compares equal for the same backdrop, so
 * update runs only when the backdrop changes, and it then repoints the existing node instead of
 * creating another.
 */
package io.github.dortalor.coui.kmp.blur

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

/** Element of [layerBackdrop]: one [LayerBackdropNode] recording into [backdrop]. */
internal data class LayerBackdropElement(
    val backdrop: LayerBackdrop,
) : ModifierNodeElement<LayerBackdropNode>() {
    override fun create(): LayerBackdropNode = LayerBackdropNode(backdrop)

    override fun update(node: LayerBackdropNode) {
        node.backdrop = backdrop
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "layerBackdrop"
        properties["backdrop"] = backdrop
    }
}
