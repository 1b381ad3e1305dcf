/*
 * Lazily creates the COUIIcons.Th25 icon, a 24 by 24 dp ImageVector, and keeps it in a private
 * top-level variable so later reads skip the builder. Two filled paths make up the vector in draw
 * order. First comes an even-odd frame with two tabs and two cut-out windows. Then comes a nonzero
 * path holding two separate closed shapes in the lower window. No state is shared beyond the cache
 * variable, and the getter needs no call order.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

/**
 * Cache slot for the built vector; written only by the getter below.
 */
private var _th25: ImageVector? = null

public val COUIIcons.Th25: ImageVector
    get() {
        // Early return on a cached value; !! is needed since Kotlin won't smart-cast a mutable
        // top-level var.
        if (_th25 != null) return _th25!!
        _th25 = ImageVector.Builder(
            name = "Th25",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // Frame path: under EvenOdd, points inside both the outer outline and one of the inner
            // rectangles count twice and so stay empty.
            path(
                fill = SolidColor(Color.Black),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.EvenOdd
            ) {
                moveTo(7.434f, 3.8f)
                curveTo(7.434f, 3.358f, 7.792f, 3.0f, 8.234f, 3.0f)
                curveTo(8.676f, 3.0f, 9.034f, 3.358f, 9.034f, 3.8f)
                verticalLineTo(4.656f)
                horizontalLineTo(15.024f)
                verticalLineTo(3.8f)
                curveTo(15.024f, 3.358f, 15.382f, 3.0f, 15.824f, 3.0f)
                curveTo(16.265f, 3.0f, 16.624f, 3.358f, 16.624f, 3.8f)
                verticalLineTo(4.656f)
                horizontalLineTo(18.993f)
                // Outer corners are quarter-rounds of radius 1.8: from 18.993,4.656 to
                // 20.793,6.456, a 1.8 step on each axis.
                curveTo(19.987f, 4.656f, 20.793f, 5.462f, 20.793f, 6.456f)
                verticalLineTo(19.07f)
                curveTo(20.793f, 20.064f, 19.987f, 20.87f, 18.993f, 20.87f)
                horizontalLineTo(4.993f)
                curveTo(3.999f, 20.87f, 3.193f, 20.064f, 3.193f, 19.07f)
                verticalLineTo(6.456f)
                curveTo(3.193f, 5.462f, 3.999f, 4.656f, 4.993f, 4.656f)
                horizontalLineTo(7.434f)
                verticalLineTo(3.8f)
                close()
                moveTo(8.139f, 6.256f)
                horizontalLineTo(4.993f)
                curveTo(4.882f, 6.256f, 4.793f, 6.345f, 4.793f, 6.456f)
                verticalLineTo(7.853f)
                horizontalLineTo(19.193f)
                verticalLineTo(6.456f)
                curveTo(19.193f, 6.345f, 19.103f, 6.256f, 18.993f, 6.256f)
                horizontalLineTo(15.918f)
                // These two cubics dip the hole's top edge by 0.005, from y 6.256 to 6.261,
                // centred on x 15.824, the middle of the right tab. The pair at 8.234 does the
                // same for the left tab.
                curveTo(15.887f, 6.259f, 15.856f, 6.261f, 15.824f, 6.261f)
                curveTo(15.792f, 6.261f, 15.76f, 6.259f, 15.729f, 6.256f)
                horizontalLineTo(8.329f)
                curveTo(8.298f, 6.259f, 8.266f, 6.261f, 8.234f, 6.261f)
                curveTo(8.202f, 6.261f, 8.17f, 6.259f, 8.139f, 6.256f)
                close()
                // Lower hole spans y 9.453 to 19.27. With the upper hole ending at 7.853, a solid
                // band 1.6 units tall remains between them.
                moveTo(4.793f, 19.07f)
                verticalLineTo(9.453f)
                horizontalLineTo(19.193f)
                verticalLineTo(19.07f)
                curveTo(19.193f, 19.181f, 19.103f, 19.27f, 18.993f, 19.27f)
                horizontalLineTo(4.993f)
                curveTo(4.882f, 19.27f, 4.793f, 19.181f, 4.793f, 19.07f)
                close()
            }
            // Second path is drawn after the frame, so it paints over it. Its shapes sit inside
            // the lower hole between y 11.411 and 17.988.
            path(
                fill = SolidColor(Color.Black),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.NonZero
            ) {
                // First shape: a flat base at y 17.9 from x 7.277 to 11.653, a curved top reaching
                // up to y 11.411, and the straight lineTo to 8.909,16.91 returning toward the
                // start.
                moveTo(11.653f, 16.91f)
                verticalLineTo(17.9f)
                horizontalLineTo(7.277f)
                verticalLineTo(17.056f)
                lineTo(9.347f, 14.839f)
                quadTo(9.656f, 14.489f, 9.838f, 14.224f)
                quadTo(10.02f, 13.958f, 10.099f, 13.744f)
                quadTo(10.179f, 13.53f, 10.179f, 13.339f)
                quadTo(10.179f, 13.049f, 10.082f, 12.84f)
                quadTo(9.985f, 12.63f, 9.799f, 12.515f)
                quadTo(9.612f, 12.4f, 9.343f, 12.4f)
                quadTo(9.051f, 12.4f, 8.843f, 12.543f)
                quadTo(8.636f, 12.685f, 8.526f, 12.935f)
                quadTo(8.417f, 13.185f, 8.417f, 13.502f)
                horizontalLineTo(7.148f)
                quadTo(7.148f, 12.928f, 7.42f, 12.453f)
                quadTo(7.691f, 11.978f, 8.19f, 11.694f)
                quadTo(8.689f, 11.411f, 9.367f, 11.411f)
                quadTo(10.042f, 11.411f, 10.505f, 11.628f)
                quadTo(10.968f, 11.846f, 11.208f, 12.251f)
                quadTo(11.448f, 12.657f, 11.448f, 13.218f)
                quadTo(11.448f, 13.535f, 11.346f, 13.837f)
                quadTo(11.244f, 14.138f, 11.057f, 14.434f)
                quadTo(10.87f, 14.73f, 10.607f, 15.034f)
                quadTo(10.345f, 15.337f, 10.022f, 15.665f)
                lineTo(8.909f, 16.91f)
                close()
                // Second shape runs from a top bar (x 12.986 to 16.579, y 11.502 to 12.524) down a
                // slanted left edge to a curved part. The outer curve reaches x 16.788 and y
                // 17.988, and the inner curve from 13.718,16.125 traces back to the start. The
                // result is a band about 1.27 wide at its right side (15.519 to 16.788), not a
                // filled disc.
                moveTo(13.629f, 14.986f)
                lineTo(12.621f, 14.744f)
                lineTo(12.986f, 11.502f)
                horizontalLineTo(16.579f)
                verticalLineTo(12.524f)
                horizontalLineTo(14.028f)
                lineTo(13.867f, 13.946f)
                // The control point 13.995,13.871 rounds the turn from the slanted inner edge into
                // the outer curve.
                quadTo(13.995f, 13.871f, 14.253f, 13.785f)
                quadTo(14.512f, 13.699f, 14.834f, 13.699f)
                quadTo(15.298f, 13.699f, 15.66f, 13.844f)
                quadTo(16.022f, 13.99f, 16.275f, 14.267f)
                quadTo(16.528f, 14.543f, 16.658f, 14.942f)
                quadTo(16.788f, 15.34f, 16.788f, 15.846f)
                quadTo(16.788f, 16.275f, 16.657f, 16.66f)
                quadTo(16.526f, 17.045f, 16.259f, 17.345f)
                quadTo(15.992f, 17.645f, 15.587f, 17.816f)
                quadTo(15.181f, 17.988f, 14.629f, 17.988f)
                quadTo(14.215f, 17.988f, 13.83f, 17.864f)
                quadTo(13.445f, 17.74f, 13.139f, 17.5f)
                quadTo(12.833f, 17.26f, 12.652f, 16.914f)
                quadTo(12.471f, 16.567f, 12.459f, 16.125f)
                horizontalLineTo(13.718f)
                quadTo(13.744f, 16.399f, 13.861f, 16.594f)
                quadTo(13.977f, 16.79f, 14.172f, 16.894f)
                quadTo(14.366f, 16.998f, 14.623f, 16.998f)
                quadTo(14.865f, 16.998f, 15.036f, 16.906f)
                quadTo(15.206f, 16.814f, 15.312f, 16.649f)
                quadTo(15.418f, 16.484f, 15.468f, 16.262f)
                quadTo(15.519f, 16.04f, 15.519f, 15.78f)
                quadTo(15.519f, 15.522f, 15.457f, 15.31f)
                quadTo(15.396f, 15.099f, 15.269f, 14.945f)
                quadTo(15.141f, 14.792f, 14.947f, 14.71f)
                quadTo(14.753f, 14.628f, 14.49f, 14.628f)
                quadTo(14.141f, 14.628f, 13.948f, 14.737f)
                quadTo(13.756f, 14.847f, 13.629f, 14.986f)
                close()
            }
        }.build()
        // Returns the stored vector; later calls take the early return above.
        return _th25!!
    }
