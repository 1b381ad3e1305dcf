package io.github.dortalor.coui.kmp.blur

import androidx.compose.runtime.Composable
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
