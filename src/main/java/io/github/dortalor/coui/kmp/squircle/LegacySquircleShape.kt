/*
 * A Compose Shape that fills the given size with a squircle rectangle, converting its dp corner
 * radius to pixels through the supplied density on each call.
 */
package io.github.dortalor.coui.kmp.squircle

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

class LegacySquircleShape(
    private val cornerRadius: Dp,
) : Shape {
    /**
     * layoutDirection is not read, because all four corners are rounded alike.
     */
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val path = Path()
        path.addLegacySquircleRect(
            width = size.width,
            height = size.height,
            cornerRadius = with(density) { cornerRadius.toPx() },
        )
        return Outline.Generic(path)
    }

    /**
     * Two shapes are equal when they have the same radius.
     */
    override fun equals(other: Any?): Boolean =
        this === other || (other is LegacySquircleShape && other.cornerRadius == cornerRadius)

    override fun hashCode(): Int = cornerRadius.hashCode()

    override fun toString(): String = "LegacySquircleShape(cornerRadius=$cornerRadius)"
}
