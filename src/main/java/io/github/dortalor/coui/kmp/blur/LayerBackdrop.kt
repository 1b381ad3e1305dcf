package io.github.dortalor.coui.kmp.blur

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer

/**
 * The default records the node's content unchanged into the backdrop layer.
 */
private val DefaultOnDraw: ContentDrawScope.() -> Unit = { drawContent() }

/**
 * Creates an [LayerBackdrop] and remember it.
 */
@Composable
fun rememberLayerBackdrop(
    graphicsLayer: GraphicsLayer = rememberGraphicsLayer(),
    onDraw: ContentDrawScope.() -> Unit = DefaultOnDraw,
): LayerBackdrop {
    // Always draw with the latest onDraw without recreating the backdrop.
    val currentOnDraw by rememberUpdatedState(onDraw)
    // A new backdrop is built only when a different graphics layer instance is passed in.
    return remember(graphicsLayer) {
        LayerBackdrop(graphicsLayer) { currentOnDraw(this) }
    }
}

/**
 * A [Backdrop] made of what a [layerBackdrop] node draws: the node records its content, through
 * [onDraw], into [graphicsLayer], and blurred elements draw that recording at their own position.
 */
@Stable
class LayerBackdrop internal constructor(
    val graphicsLayer: GraphicsLayer,
    internal val onDraw: ContentDrawScope.() -> Unit,
) : Backdrop {
    /** Where the recording node sits; null while no node is attached. */
    internal var layerCoordinates: LayoutCoordinates? by mutableStateOf(null)

    override val isCoordinatesDependent: Boolean get() = true

    override fun DrawScope.drawBackdrop(
        density: Density,
        coordinates: LayoutCoordinates,
        layerBlock: (GraphicsLayerScope.() -> Unit)?,
        downscaleFactor: Int,
    ) {
        val source = layerCoordinates ?: return
        if (!source.isAttached || !coordinates.isAttached) return
        // The element's origin within the recording; the recording is drawn shifted back by it.
        val offset = source.localPositionOf(coordinates, Offset.Zero)
        val scale = 1f / downscaleFactor.coerceAtLeast(1)
        withTransform({
            scale(scale, scale, pivot = Offset.Zero)
            translate(-offset.x, -offset.y)
        }) {
            drawLayer(graphicsLayer)
        }
    }
}
