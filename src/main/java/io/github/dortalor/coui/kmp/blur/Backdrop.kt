package io.github.dortalor.coui.kmp.blur

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density

/**
 * Backdrop abstraction for blur effects.
 */
interface Backdrop {
    /**
     * Draws the backdrop content within this draw scope.
     *
     * @param density The density for unit conversion
     * @param coordinates The layout coordinates of the component being blurred.
     * @param layerBlock Optional callback to modify the graphics layer
     * @param downscaleFactor Downscale factor for optimization
     */
    fun DrawScope.drawBackdrop(
        density: Density,
        coordinates: LayoutCoordinates,
        layerBlock: (GraphicsLayerScope.() -> Unit)? = null,
        downscaleFactor: Int = 1,
    )

    /** Horizontal residual compensation. */
    val offsetResidualX: Float get() = 0f
    /** Vertical residual compensation. */
    val offsetResidualY: Float get() = 0f
    /** Whether shader rendering depends on coordinates. */
    val isCoordinatesDependent: Boolean
}
