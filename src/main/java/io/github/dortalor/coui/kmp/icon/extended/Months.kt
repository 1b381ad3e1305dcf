/*
 * Supplies a 24 by 24 dp grid icon as a COUIIcons extension property, building the ImageVector on
 * first access and caching it in a file-private field for reuse. A single path with a black fill
 * and otherwise default settings draws a rounded square frame and cuts six cells out of it, in
 * three columns and two rows. The cells rely on the default nonzero fill rule: each cell is traced
 * in the opposite direction to the outer outline, so its winding count drops to zero and it stays
 * empty.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.Months: ImageVector
    get() {
        // Once the field is set, this returns early, so the path below is built only on the first
        // read.
        if (_months != null) {
            return _months!!
        }
        _months = Builder(
            name = "Months", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f
        ).apply {
            // Only fill is given, so the other path settings keep their builder defaults,
            // including the nonzero fill type that the cell winding depends on.
            path(fill = SolidColor(Color(0xFF000000))) {
                // Outer outline, traced clockwise on screen starting along the top edge; each
                // corner curve covers 5.76 units, from 17.04 to 22.8, which gives the rounded
                // square.
                moveTo(17.04f, 1.2f)
                curveTo(19.056f, 1.2f, 20.065f, 1.2f, 20.835f, 1.593f)
                curveTo(21.512f, 1.938f, 22.063f, 2.489f, 22.408f, 3.166f)
                curveTo(22.8f, 3.936f, 22.8f, 4.944f, 22.8f, 6.96f)
                verticalLineTo(17.04f)
                curveTo(22.8f, 19.056f, 22.801f, 20.065f, 22.408f, 20.835f)
                lineTo(22.269f, 21.082f)
                curveTo(21.923f, 21.646f, 21.428f, 22.106f, 20.835f, 22.408f)
                lineTo(20.688f, 22.477f)
                curveTo(19.935f, 22.8f, 18.931f, 22.8f, 17.04f, 22.8f)
                horizontalLineTo(6.96f)
                curveTo(5.07f, 22.8f, 4.066f, 22.8f, 3.313f, 22.477f)
                lineTo(3.166f, 22.408f)
                curveTo(2.573f, 22.106f, 2.077f, 21.646f, 1.731f, 21.082f)
                lineTo(1.593f, 20.835f)
                curveTo(1.2f, 20.065f, 1.2f, 19.056f, 1.2f, 17.04f)
                verticalLineTo(6.96f)
                curveTo(1.2f, 5.07f, 1.2f, 4.066f, 1.523f, 3.313f)
                lineTo(1.593f, 3.166f)
                curveTo(1.895f, 2.573f, 2.354f, 2.077f, 2.918f, 1.731f)
                lineTo(3.166f, 1.593f)
                curveTo(3.936f, 1.2f, 4.944f, 1.2f, 6.96f, 1.2f)
                horizontalLineTo(17.04f)
                close()
                // Bottom-left cell, x 2.9 to 7.791 and y 12.85 to 21.101, traced counterclockwise
                // on screen; its outer corner follows the frame's inner curve.
                moveTo(2.9f, 17.04f)
                curveTo(2.9f, 18.076f, 2.901f, 18.752f, 2.943f, 19.267f)
                curveTo(2.984f, 19.761f, 3.054f, 19.957f, 3.107f, 20.063f)
                curveTo(3.29f, 20.42f, 3.58f, 20.711f, 3.938f, 20.894f)
                curveTo(4.043f, 20.947f, 4.239f, 21.016f, 4.734f, 21.057f)
                curveTo(5.249f, 21.099f, 5.924f, 21.101f, 6.96f, 21.101f)
                horizontalLineTo(7.791f)
                verticalLineTo(12.85f)
                horizontalLineTo(2.9f)
                verticalLineTo(17.04f)
                close()
                // Bottom-right cell, starting at x 16.09; the roughly 1.7-unit bar between cells,
                // for example from 14.391 to 16.09, matches the frame thickness from 1.2 to 2.9.
                moveTo(16.09f, 21.101f)
                horizontalLineTo(17.04f)
                curveTo(18.076f, 21.101f, 18.752f, 21.099f, 19.267f, 21.057f)
                curveTo(19.761f, 21.016f, 19.957f, 20.947f, 20.063f, 20.894f)
                curveTo(20.42f, 20.711f, 20.711f, 20.42f, 20.894f, 20.063f)
                curveTo(20.947f, 19.957f, 21.016f, 19.761f, 21.057f, 19.267f)
                curveTo(21.099f, 18.752f, 21.101f, 18.076f, 21.101f, 17.04f)
                verticalLineTo(12.85f)
                horizontalLineTo(16.09f)
                verticalLineTo(21.101f)
                close()
                // Bottom-middle cell, a plain rectangle from x 9.49 to 14.391, since it touches no
                // corner.
                moveTo(9.49f, 21.101f)
                horizontalLineTo(14.391f)
                verticalLineTo(12.85f)
                horizontalLineTo(9.49f)
                verticalLineTo(21.101f)
                close()
                // Top-left cell, y 2.9 to 11.15; the gap to the bottom row, from 11.15 to 12.85,
                // is the 1.7-unit horizontal bar.
                moveTo(6.96f, 2.9f)
                curveTo(5.924f, 2.9f, 5.249f, 2.901f, 4.734f, 2.943f)
                curveTo(4.239f, 2.984f, 4.043f, 3.054f, 3.938f, 3.107f)
                curveTo(3.58f, 3.29f, 3.29f, 3.58f, 3.107f, 3.938f)
                curveTo(3.054f, 4.043f, 2.984f, 4.239f, 2.943f, 4.734f)
                curveTo(2.901f, 5.249f, 2.9f, 5.924f, 2.9f, 6.96f)
                verticalLineTo(11.15f)
                horizontalLineTo(7.791f)
                verticalLineTo(2.9f)
                horizontalLineTo(6.96f)
                close()
                // Top-right cell, starting at its lower-left corner and turning counterclockwise
                // like the other cells.
                moveTo(16.09f, 11.15f)
                horizontalLineTo(21.101f)
                verticalLineTo(6.96f)
                curveTo(21.101f, 5.924f, 21.099f, 5.249f, 21.057f, 4.734f)
                curveTo(21.016f, 4.239f, 20.947f, 4.043f, 20.894f, 3.938f)
                curveTo(20.711f, 3.58f, 20.42f, 3.29f, 20.063f, 3.107f)
                curveTo(19.957f, 3.054f, 19.761f, 2.984f, 19.267f, 2.943f)
                curveTo(18.752f, 2.901f, 18.076f, 2.9f, 17.04f, 2.9f)
                horizontalLineTo(16.09f)
                verticalLineTo(11.15f)
                close()
                // Top-middle cell, mirroring the bottom-middle one across the horizontal bar.
                moveTo(9.49f, 11.15f)
                horizontalLineTo(14.391f)
                verticalLineTo(2.9f)
                horizontalLineTo(9.49f)
                verticalLineTo(11.15f)
                close()
            }
        }.build()

        return _months!!
    }

/**
 * Cache for the built grid icon; null until the first read.
 */
private var _months: ImageVector? = null
