/*
 * Clips content to a circle centered in the layout bounds, building the circle as a path and
 * returning it as a generic outline.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

internal class CircleMaskShape(
    private val radius: Dp
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        // The radius is capped at half the smaller side, so the circle stays inside the bounds;
        // for example, a 40px radius on a 60x100 box becomes 30px.
        val radiusPx = with(density) { radius.toPx() }.coerceAtMost(size.minDimension / 2f)
        val path = Path().apply {
            addOval(
                Rect(
                    center = Offset(size.width / 2f, size.height / 2f),
                    radius = radiusPx,
                ),
            )
        }
        return Outline.Generic(path)
    }

    /**
     * Instances with equal radius compare equal, and hashCode also uses only the radius.
     */
    override fun equals(other: Any?): Boolean {
        return other is CircleMaskShape && radius == other.radius
    }

    override fun hashCode(): Int {
        return radius.hashCode()
    }
}
