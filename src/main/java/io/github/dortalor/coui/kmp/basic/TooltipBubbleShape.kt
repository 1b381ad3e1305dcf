/*
 * Builds a tooltip outline from a rectangle inset from the layout bounds, made with
 * addSquircleRect, joined by union with an optional arrow path at a fixed offset. The insets leave
 * margin around the bubble where the arrow can sit. equals and hashCode compare every constructor
 * value, so two shapes built with the same settings are interchangeable.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

import io.github.dortalor.coui.kmp.squircle.addSquircleRect

private class TooltipBubbleShape(
    private val insetHorizontal: Dp,
    private val insetVertical: Dp,
    private val cornerRadius: Dp,
    private val arrow: TooltipArrowDirection?,
    private val arrowTopLeft: Offset,
    private val squircleEnabled: Boolean,
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        // Insets apply on both sides, so a 100 px wide layout with a 12 px horizontal inset gives
        // a bubble from 12 to 88.
        val horizontalInset = with(density) { insetHorizontal.toPx() }
        val verticalInset = with(density) { insetVertical.toPx() }
        val bubblePath = Path()
        val bubbleRect = Rect(
            left = horizontalInset,
            top = verticalInset,
            right = size.width - horizontalInset,
            bottom = size.height - verticalInset,
        )

        // When the layout is no larger than twice an inset, the rectangle is skipped and the
        // outline holds only the arrow, or nothing.
        if (bubbleRect.width > 0f && bubbleRect.height > 0f) {
            bubblePath.addSquircleRect(
                bubbleRect,
                with(density) { cornerRadius.toPx() },
                TooltipDefaults.cornerWeight,
                squircleEnabled,
            )
        }

        // The outline does not depend on layoutDirection, and arrowTopLeft is used as given in
        // outline pixels.
        return if (arrow == null) {
            Outline.Generic(bubblePath)
        } else {
            Outline.Generic(
                Path.combine(
                    operation = PathOperation.Union,
                    path1 = bubblePath,
                    path2 = arrow.path(density.density, arrowTopLeft),
                ),
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is TooltipBubbleShape &&
            other.insetHorizontal == insetHorizontal &&
            other.insetVertical == insetVertical &&
            other.cornerRadius == cornerRadius &&
            other.arrow == arrow &&
            other.arrowTopLeft == arrowTopLeft &&
            other.squircleEnabled == squircleEnabled
    }

    /**
     * Hashes the same six fields that equals compares, so equal shapes hash alike.
     */
    override fun hashCode(): Int {
        var result = insetHorizontal.hashCode()
        result = 31 * result + insetVertical.hashCode()
        result = 31 * result + cornerRadius.hashCode()
        result = 31 * result + (arrow?.hashCode() ?: 0)
        result = 31 * result + arrowTopLeft.hashCode()
        result = 31 * result + squircleEnabled.hashCode()
        return result
    }
}
