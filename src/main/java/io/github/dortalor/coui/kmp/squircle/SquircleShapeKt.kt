/*
 * Two DrawScope overloads fill a squircle-cornered rectangle: one with a solid Color, one with a
 * Brush. Each builds a Path through addSquircleRect from the Rect at topLeft with the given size,
 * then draws it with alpha. By default, size runs from topLeft to the scope's bottom-right edge.
 */
package io.github.dortalor.coui.kmp.squircle

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Draws a squircle-cornered rectangle on the canvas.
 */
fun DrawScope.drawSquircleRect(
    color: Color,
    cornerRadius: Float,
    topLeft: Offset = Offset.Zero,
    size: Size = Size(this.size.width - topLeft.x, this.size.height - topLeft.y),
    weight: Float = SquircleDefaults.weight,
    alpha: Float = 1f,
    squircleEnabled: Boolean = true,
) {
    // A new Path is made on every call, so no path state is shared between draws.
    val path = Path()
    path.addSquircleRect(
        Rect(topLeft, size),
        cornerRadius,
        weight,
        squircleEnabled,
    )
    drawPath(path, color, alpha)
}

/**
 * This matches the Color overload, but the fill comes from brush, so a gradient or shader brush
 * paints the squircle.
 */
fun DrawScope.drawSquircleRect(
    brush: Brush,
    cornerRadius: Float,
    topLeft: Offset = Offset.Zero,
    size: Size = Size(this.size.width - topLeft.x, this.size.height - topLeft.y),
    weight: Float = SquircleDefaults.weight,
    alpha: Float = 1f,
    squircleEnabled: Boolean = true,
) {
    val path = Path()
    path.addSquircleRect(
        Rect(topLeft, size),
        cornerRadius,
        weight,
        squircleEnabled,
    )
    drawPath(path, brush, alpha)
}
