package io.github.dortalor.coui.kmp.squircle

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/**
 * Squircle [Shape], built with the same path helper as [DrawScope.drawSquircleRect], usable anywhere
 * Compose accepts a [Shape]: `Modifier.clip`, `Modifier.border`, `Modifier.background(…, shape)`, etc.
 *
 * @param cornerRadius radius of each corner
 * @param weight       corner smoothing weight
 */
class SquircleShape(
    private val cornerRadius: Dp,
    private val weight: Float = SquircleDefaults.weight,
) : Shape {
    /**
     * The radius is converted with the density passed in on each call, so the outline follows
     * density changes. A new Path is built every time.
     */
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val path = Path()
        path.addSquircleRect(
            size.width,
            size.height,
            with(density) { cornerRadius.toPx() },
            weight,
        )
        return Outline.Generic(path)
    }

    /**
     * Value equality over both constructor arguments, so shapes built from the same radius and
     * weight compare equal.
     */
    override fun equals(other: Any?): Boolean = when {
        other !is SquircleShape -> false
        else -> cornerRadius == other.cornerRadius && weight == other.weight
    }

    /**
     * Combines the same two fields as equals, keeping hash codes consistent with it.
     */
    override fun hashCode(): Int = 31 * cornerRadius.hashCode() + weight.hashCode()

    override fun toString(): String =
        "SquircleShape(cornerRadius=$cornerRadius, weight=$weight)"
}
