/*
 * Records whatever its modified layout draws into the shared LayerBackdrop's graphics layer and
 * publishes where that layout sits, so elements that draw the backdrop can line the recording up
 * under themselves. draw shows the content normally and then re-records it through
 * backdrop.onDraw, while onGloballyPositioned and onDetach keep backdrop.layerCoordinates pointing
 * at the attached node or null.
 */
package io.github.dortalor.coui.kmp.blur

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.GlobalPositionAwareModifierNode
import androidx.compose.ui.node.requireDensity
import androidx.compose.ui.unit.toIntSize

/**
 * Node that records the content to the backdrop's graphics layer.
 */
internal class LayerBackdropNode(
    var backdrop: LayerBackdrop,
) : Modifier.Node(),
    DrawModifierNode,
    GlobalPositionAwareModifierNode {
    override fun onMeasureResultChanged() {
        super.onMeasureResultChanged()
    }

    override fun ContentDrawScope.draw() {
        drawContent()
        val localScope = this
        val graphicsLayer = backdrop.graphicsLayer
        val size = size.toIntSize()
        val density = requireDensity()
        // The recording is sized to this node, rounded to whole pixels, and is re-recorded on
        // every draw pass.
        graphicsLayer.record(size) {
            val prev = drawContext.density
            // onDraw sees this node's density inside the recording, and the earlier density is put
            // back even if onDraw throws.
            drawContext.density = density
            try {
                backdrop.onDraw.invoke(localScope)
            } finally {
                drawContext.density = prev
            }
        }
    }

    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        if (coordinates.isAttached) {
            backdrop.layerCoordinates = coordinates
        }
    }

    /**
     * Clearing the coordinates makes drawBackdrop return without drawing once this node leaves the
     * tree.
     */
    override fun onDetach() {
        backdrop.layerCoordinates = null
    }
}
