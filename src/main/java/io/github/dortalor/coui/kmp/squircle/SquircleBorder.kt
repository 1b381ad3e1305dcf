/*
 * Draws a border stroke along a squircle contour. The first overload takes a fixed width and
 * color, builds the contour once per cache pass and uses a plain rounded border when squircles are
 * disabled. The second reads width and color at draw time, so it refills one reused Path on every
 * draw and passes the enabled flag to addSquircleRect. Both shrink the rectangle by the stroke
 * width and the radius by half the stroke, then shift the drawing by half the stroke.
 */
package io.github.dortalor.coui.kmp.squircle

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

@Composable
fun Modifier.squircleBorder(
    width: Dp,
    color: Color,
    cornerRadius: Dp,
    weight: Float = SquircleDefaults.weight,
): Modifier {
    // With squircles disabled, fall back to the plain rounded-corner border.
    if (!isSquircleEnabled()) {
        return border(width, color, RoundedCornerShape(cornerRadius))
    }
    return drawWithCache {
        val widthPx = width.toPx()
        val radiusPx = cornerRadius.toPx()
        // A stroke is centered on its path, so the path sits half a stroke inside the bounds: for
        // a 4px stroke on 100x100, the rect is 96x96 shifted by 2 and the stroke covers 0..100.
        val inset = widthPx / 2f
        val rectWidth = size.width - widthPx
        val rectHeight = size.height - widthPx
        // The contour is built once per cache pass and reused by every draw.
        val path = Path()
        // A zero width, or a stroke wider than the node, leaves no contour, and nothing is drawn.
        val hasContour = widthPx > 0f && rectWidth > 0f && rectHeight > 0f
        if (hasContour) {
            // The radius drops by the inset, 16px to 14px for a 4px stroke, so the stroke's outer
            // edge keeps the full radius.
            path.addSquircleRect(rectWidth, rectHeight, (radiusPx - inset).coerceAtLeast(0f), weight)
        }
        val stroke = Stroke(width = widthPx)
        onDrawBehind {
            if (hasContour) {
                // Shift by half the stroke so the stroke stays inside the bounds.
                drawContext.transform.translate(inset, inset)
                // The finally block undoes the shift even if drawing throws, so later drawing in
                // this scope is not offset.
                try {
                    drawPath(path, color, style = stroke)
                } finally {
                    drawContext.transform.translate(-inset, -inset)
                }
            }
        }
    }
}

@Composable
fun Modifier.squircleBorder(
    width: () -> Dp,
    color: () -> Color,
    cornerRadius: Dp,
    weight: Float = SquircleDefaults.weight,
): Modifier {
    // Width and color are read at draw time, so the contour is rebuilt on every draw.
    val squircleEnabled = isSquircleEnabled()
    return drawWithCache {
        val radiusPx = cornerRadius.toPx()
        val path = Path()
        onDrawBehind {
            val widthPx = width().toPx()
            if (widthPx <= 0f) return@onDrawBehind
            val inset = widthPx / 2f
            val rectWidth = size.width - widthPx
            val rectHeight = size.height - widthPx
            if (rectWidth <= 0f || rectHeight <= 0f) return@onDrawBehind
            val effectiveRadius = (radiusPx - inset).coerceAtLeast(0f)
            // Clearing the previous draw's contour keeps segments from piling up in the reused
            // Path.
            path.rewind()
            path.addSquircleRect(rectWidth, rectHeight, effectiveRadius, weight, squircleEnabled)
            drawContext.transform.translate(inset, inset)
            try {
                drawPath(path, color(), style = Stroke(width = widthPx))
            } finally {
                drawContext.transform.translate(-inset, -inset)
            }
        }
    }
}
