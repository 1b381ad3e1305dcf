/*
 * Builds a capsule-shaped ring outline: the full capsule and a capsule inset by strokeWidth go
 * into one even-odd path, so only the band between them is filled.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/** Capsule outer profile with the capsule inset punched out by even-odd fill. */
internal data class CapsuleStrokeBand(val strokeWidth: Float) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val path = Path().apply {
            fillType = PathFillType.EvenOdd
            addRoundRect(Rect(Offset.Zero, size).capsule())
            val width = size.width
            val height = size.height
            // When either side is no more than twice the stroke, no inner capsule is added and the
            // whole capsule fills solid; for example, width 10 with stroke 5.
            if (width > strokeWidth * 2f && height > strokeWidth * 2f) {
                addRoundRect(
                    Rect(
                        strokeWidth,
                        strokeWidth,
                        width - strokeWidth,
                        height - strokeWidth,
                    ).capsule(),
                )
            }
        }
        return Outline.Generic(path)
    }
}
