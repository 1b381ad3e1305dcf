/*
 * Supplies the COUIIcons.Th26 icon as a 24 by 24 dp ImageVector, built from path commands on first
 * access and held in a private cache variable for every later access. The build adds two black
 * fills in order. First is a frame outline filled with the even-odd rule, so its two inner
 * rectangles become windows. Second is a nonzero path with two outlines placed in the lower
 * window. Coordinates are absolute in a 24 by 24 viewport, so each value is a position, not an
 * offset.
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
 * Starts null; the getter assigns it when it finds it null.
 */
private var _th26: ImageVector? = null

public val COUIIcons.Th26: ImageVector
    get() {
        // Skips rebuilding on later reads; the !! exists because mutable top-level vars are not
        // smart-cast.
        if (_th26 != null) return _th26!!
        // The name labels the vector; width and height of 24 dp over a 24-unit viewport give a
        // scale of 1 dp per unit.
        _th26 = ImageVector.Builder(
            name = "Th26",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // Fill-only path: stroke is null, so the stroke fields are inert, and EvenOdd turns
            // the nested rectangles into holes.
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
                // Starts on the left tab's left side at 7.434,3.8 and goes clockwise on screen. It
                // passes over the left tab, along y 4.656 to the right tab, around the frame, back
                // to 7.434,4.656 and up to the start.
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
                // Upper hole is traced counter-clockwise on screen, from near the left tab's
                // centre leftwards, opposite the outer outline. Under EvenOdd that direction does
                // not change the result.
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
                // Lower hole spans y 9.453 to 19.27 and x 4.793 to 19.193. It is squared at the
                // top, where it meets the band, and rounded with radius 0.2 at the bottom.
                moveTo(4.793f, 19.07f)
                verticalLineTo(9.453f)
                horizontalLineTo(19.193f)
                verticalLineTo(19.07f)
                curveTo(19.193f, 19.181f, 19.103f, 19.27f, 18.993f, 19.27f)
                horizontalLineTo(4.993f)
                curveTo(4.882f, 19.27f, 4.793f, 19.181f, 4.793f, 19.07f)
                close()
            }
            // Nonzero-filled path: each closed subpath below is filled, and any overlap of
            // same-direction subpaths stays filled.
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
                // First outline lies at x 7.148 to 11.653 and y 11.411 to 17.9. Its curve sequence
                // ends at 10.022,15.665 before the lineTo heads back toward the base.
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
                // Second outline is one closed subpath spanning x 12.439 to 16.854 and y 11.436 to
                // 17.988, starting on a short top edge from 15.705 to 15.889.
                moveTo(15.705f, 11.436f)
                horizontalLineTo(15.889f)
                verticalLineTo(12.448f)
                horizontalLineTo(15.813f)
                quadTo(15.316f, 12.448f, 14.924f, 12.595f)
                quadTo(14.532f, 12.743f, 14.26f, 13.018f)
                quadTo(13.989f, 13.293f, 13.847f, 13.68f)
                quadTo(13.706f, 14.068f, 13.706f, 14.546f)
                // Straight inner stretch from y 14.546 to 15.608 at x 13.706, after which the
                // curves loop through 14.671,16.997 and 15.588,15.805.
                verticalLineTo(15.608f)
                quadTo(13.706f, 15.954f, 13.774f, 16.215f)
                quadTo(13.842f, 16.475f, 13.97f, 16.649f)
                quadTo(14.098f, 16.822f, 14.276f, 16.909f)
                quadTo(14.453f, 16.997f, 14.671f, 16.997f)
                quadTo(14.878f, 16.997f, 15.047f, 16.909f)
                quadTo(15.216f, 16.82f, 15.338f, 16.659f)
                quadTo(15.46f, 16.498f, 15.524f, 16.28f)
                quadTo(15.588f, 16.063f, 15.588f, 15.805f)
                quadTo(15.588f, 15.546f, 15.524f, 15.326f)
                quadTo(15.459f, 15.106f, 15.337f, 14.945f)
                quadTo(15.214f, 14.784f, 15.038f, 14.696f)
                quadTo(14.862f, 14.608f, 14.641f, 14.608f)
                quadTo(14.341f, 14.608f, 14.114f, 14.746f)
                quadTo(13.888f, 14.884f, 13.76f, 15.101f)
                quadTo(13.633f, 15.317f, 13.625f, 15.552f)
                // The only straight link between the inner curve just traced and the outer curve
                // that follows; it runs 0.38 left and 0.246 up.
                lineTo(13.245f, 15.306f)
                quadTo(13.259f, 14.969f, 13.388f, 14.666f)
                quadTo(13.517f, 14.363f, 13.747f, 14.127f)
                quadTo(13.977f, 13.892f, 14.302f, 13.757f)
                quadTo(14.627f, 13.623f, 15.035f, 13.623f)
                quadTo(15.487f, 13.623f, 15.827f, 13.794f)
                quadTo(16.166f, 13.965f, 16.395f, 14.265f)
                quadTo(16.624f, 14.564f, 16.739f, 14.956f)
                quadTo(16.854f, 15.349f, 16.854f, 15.792f)
                quadTo(16.854f, 16.256f, 16.701f, 16.656f)
                quadTo(16.548f, 17.056f, 16.264f, 17.355f)
                quadTo(15.98f, 17.654f, 15.584f, 17.821f)
                quadTo(15.188f, 17.988f, 14.698f, 17.988f)
                quadTo(14.188f, 17.988f, 13.773f, 17.802f)
                quadTo(13.358f, 17.615f, 13.06f, 17.276f)
                quadTo(12.762f, 16.936f, 12.6f, 16.471f)
                quadTo(12.439f, 16.006f, 12.439f, 15.451f)
                // Outer left edge: vertical from 15.451 up to 14.961 at x 12.439, then curves
                // climb back to the start at 15.705,11.436.
                verticalLineTo(14.961f)
                quadTo(12.439f, 14.186f, 12.666f, 13.542f)
                quadTo(12.893f, 12.898f, 13.318f, 12.425f)
                quadTo(13.744f, 11.953f, 14.347f, 11.695f)
                quadTo(14.951f, 11.436f, 15.705f, 11.436f)
                close()
            }
        }.build()
        // Returns the cached vector built above.
        return _th26!!
    }
