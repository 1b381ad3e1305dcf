/*
 * Creates a 24 by 24 vector icon on first use and caches it in a file-private field behind an
 * extension property on COUIIcons. Later reads skip the builder and return the cached object. The
 * builder adds an even-odd frame path and then a nonzero glyph path, both black. The right glyph
 * is made of two overlapping rounded outer contours, each with an inner contour traced the
 * opposite way. Under nonzero fill, the overlap between the outer contours stays filled while the
 * inner contours become holes.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

/**
 * Null until the first read. It is never cleared after being set.
 */
private var _th18: ImageVector? = null

val COUIIcons.Th18: ImageVector
    get() {
        // Cached path. The !! is needed because a mutable top-level var is not smart-cast.
        if (_th18 != null) return _th18!!

        // With the viewport equal to the default 24dp, one path unit is one dp at that size.
        _th18 = ImageVector.Builder(
            name = "Th18", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f
        ).apply {
            // Even-odd fill cuts the two inner subpaths out of the outer shape, leaving 1.6-unit
            // bands, for example the bottom edge from 19.27 to 20.87.
            path(
                fill = SolidColor(Color.Black),
                pathFillType = PathFillType.EvenOdd
            ) {
                moveTo(7.434f, 3.8f)
                // Tab top radius 0.8, with control offset 0.442, about 0.552 of the radius.
                curveTo(7.434f, 3.358f, 7.792f, 3.0f, 8.234f, 3.0f)
                curveTo(8.676f, 3.0f, 9.034f, 3.358f, 9.034f, 3.8f)
                verticalLineTo(4.656f)
                horizontalLineTo(15.024f)
                verticalLineTo(3.8f)
                curveTo(15.024f, 3.358f, 15.382f, 3.0f, 15.824f, 3.0f)
                curveTo(16.265f, 3.0f, 16.624f, 3.358f, 16.624f, 3.8f)
                verticalLineTo(4.656f)
                horizontalLineTo(18.993f)
                curveTo(19.987f, 4.656f, 20.793f, 5.462f, 20.793f, 6.456f)
                verticalLineTo(19.07f)
                // Bottom-right corner radius 1.8, with control offset 0.994.
                curveTo(20.793f, 20.064f, 19.987f, 20.87f, 18.993f, 20.87f)
                horizontalLineTo(4.993f)
                curveTo(3.999f, 20.87f, 3.193f, 20.064f, 3.193f, 19.07f)
                verticalLineTo(6.456f)
                curveTo(3.193f, 5.462f, 3.999f, 4.656f, 4.993f, 4.656f)
                horizontalLineTo(7.434f)
                verticalLineTo(3.8f)
                close()
                // The upper hole spans y 6.256 to 7.853. Its top edge dips 0.005 below each tab
                // center.
                moveTo(8.139f, 6.256f)
                horizontalLineTo(4.993f)
                curveTo(4.882f, 6.256f, 4.793f, 6.345f, 4.793f, 6.456f)
                verticalLineTo(7.853f)
                horizontalLineTo(19.193f)
                verticalLineTo(6.456f)
                curveTo(19.193f, 6.345f, 19.103f, 6.256f, 18.993f, 6.256f)
                horizontalLineTo(15.918f)
                curveTo(15.887f, 6.259f, 15.856f, 6.261f, 15.824f, 6.261f)
                curveTo(15.792f, 6.261f, 15.76f, 6.259f, 15.729f, 6.256f)
                horizontalLineTo(8.329f)
                curveTo(8.298f, 6.259f, 8.266f, 6.261f, 8.234f, 6.261f)
                curveTo(8.202f, 6.261f, 8.17f, 6.259f, 8.139f, 6.256f)
                close()
                // The lower hole, x 4.793 to 19.193 and y 9.453 to 19.07, contains both glyphs (x
                // 7.576 to 16.751, y 11.411 to 17.988).
                moveTo(4.793f, 19.07f)
                verticalLineTo(9.453f)
                horizontalLineTo(19.193f)
                verticalLineTo(19.07f)
                curveTo(19.193f, 19.181f, 19.103f, 19.27f, 18.993f, 19.27f)
                horizontalLineTo(4.993f)
                curveTo(4.882f, 19.27f, 4.793f, 19.181f, 4.793f, 19.07f)
                close()
            }
            // Nonzero fill, so the direction each subpath is traced decides which areas are
            // filled.
            path(
                fill = SolidColor(Color.Black)
            ) {
                // The left glyph is a stem 1.266 wide from y 11.49 to 17.9, with a flag slanting
                // out to x 7.576.
                moveTo(10.359f, 11.49f)
                verticalLineTo(17.9f)
                horizontalLineTo(9.093f)
                verticalLineTo(12.949f)
                lineTo(7.576f, 13.431f)
                verticalLineTo(12.432f)
                lineTo(10.225f, 11.49f)
                close()
                // The lower outer contour spans x 12.413 to 16.751 and y 14.367 to 17.988, traced
                // right, bottom, left, top (clockwise on screen, since y grows downward). Its
                // bottom is 0.088 below the left glyph's base at 17.9.
                moveTo(16.751f, 16.148f)
                quadTo(16.751f, 16.75f, 16.468f, 17.161f)
                quadTo(16.186f, 17.572f, 15.697f, 17.78f)
                quadTo(15.208f, 17.988f, 14.588f, 17.988f)
                quadTo(13.97f, 17.988f, 13.478f, 17.78f)
                quadTo(12.985f, 17.572f, 12.699f, 17.161f)
                quadTo(12.413f, 16.75f, 12.413f, 16.148f)
                quadTo(12.413f, 15.742f, 12.575f, 15.414f)
                quadTo(12.737f, 15.086f, 13.03f, 14.852f)
                quadTo(13.323f, 14.618f, 13.718f, 14.493f)
                quadTo(14.113f, 14.367f, 14.579f, 14.367f)
                quadTo(15.204f, 14.367f, 15.695f, 14.588f)
                quadTo(16.186f, 14.808f, 16.468f, 15.207f)
                quadTo(16.751f, 15.605f, 16.751f, 16.148f)
                close()
                // The lower counter is traced right, top, left, bottom, opposite to its outer
                // contour, so its winding is zero and it stays empty. Reversing it would fill it
                // in.
                moveTo(15.478f, 16.062f)
                quadTo(15.478f, 15.768f, 15.365f, 15.556f)
                quadTo(15.253f, 15.344f, 15.051f, 15.229f)
                quadTo(14.848f, 15.114f, 14.579f, 15.114f)
                quadTo(14.31f, 15.114f, 14.108f, 15.229f)
                quadTo(13.906f, 15.344f, 13.794f, 15.556f)
                quadTo(13.682f, 15.768f, 13.682f, 16.062f)
                quadTo(13.682f, 16.353f, 13.795f, 16.564f)
                quadTo(13.908f, 16.775f, 14.111f, 16.887f)
                quadTo(14.314f, 16.998f, 14.588f, 16.998f)
                quadTo(14.862f, 16.998f, 15.061f, 16.887f)
                quadTo(15.261f, 16.775f, 15.369f, 16.564f)
                quadTo(15.478f, 16.353f, 15.478f, 16.062f)
                close()
                // The upper outer contour spans y 11.411 to 14.858 and is also traced clockwise.
                // It overlaps the lower one between y 14.367 and 14.858, where the winding is 2,
                // which nonzero fills. Even-odd fill would leave that overlap empty.
                moveTo(16.613f, 13.197f)
                quadTo(16.613f, 13.687f, 16.354f, 14.062f)
                quadTo(16.094f, 14.437f, 15.637f, 14.647f)
                quadTo(15.179f, 14.858f, 14.588f, 14.858f)
                quadTo(13.997f, 14.858f, 13.536f, 14.647f)
                quadTo(13.074f, 14.437f, 12.813f, 14.062f)
                quadTo(12.552f, 13.687f, 12.552f, 13.197f)
                quadTo(12.552f, 12.618f, 12.814f, 12.221f)
                quadTo(13.076f, 11.824f, 13.535f, 11.617f)
                quadTo(13.994f, 11.411f, 14.58f, 11.411f)
                quadTo(15.174f, 11.411f, 15.633f, 11.617f)
                quadTo(16.092f, 11.824f, 16.353f, 12.221f)
                quadTo(16.613f, 12.618f, 16.613f, 13.197f)
                close()
                // The upper counter (y 12.4 to 14.126) is traced counterclockwise, so it becomes a
                // hole. It ends above 14.367, so it does not reach into the overlap band.
                moveTo(15.347f, 13.255f)
                quadTo(15.347f, 12.996f, 15.256f, 12.805f)
                quadTo(15.164f, 12.614f, 14.994f, 12.507f)
                quadTo(14.824f, 12.4f, 14.58f, 12.4f)
                quadTo(14.343f, 12.4f, 14.173f, 12.503f)
                quadTo(14.004f, 12.606f, 13.913f, 12.797f)
                quadTo(13.822f, 12.988f, 13.822f, 13.255f)
                quadTo(13.822f, 13.516f, 13.913f, 13.711f)
                quadTo(14.004f, 13.907f, 14.176f, 14.016f)
                quadTo(14.347f, 14.126f, 14.588f, 14.126f)
                quadTo(14.831f, 14.126f, 14.999f, 14.016f)
                quadTo(15.167f, 13.907f, 15.257f, 13.711f)
                quadTo(15.347f, 13.516f, 15.347f, 13.255f)
                close()
            }
        }.build()

        // Set by the assignment above before this return.
        return _th18!!
    }
