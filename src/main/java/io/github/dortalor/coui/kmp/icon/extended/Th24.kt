/*
 * Builds a 24 by 24 dp vector icon on the first read of the COUIIcons.Th24 extension property and
 * caches it in a file-private variable, so later reads return the same ImageVector. The getter
 * runs ImageVector.Builder with two black-filled paths. The first is an even-odd outline whose
 * inner subpaths cut holes out of a rounded frame with two top tabs. The second is a nonzero path
 * of shapes drawn inside the lower hole.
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
 * Null until the getter first runs; nothing in this file resets it, so one instance is reused
 * afterwards.
 */
private var _th24: ImageVector? = null

public val COUIIcons.Th24: ImageVector
    get() {
        // The !! is required because a mutable top-level var cannot be smart-cast to non-null
        // after the check.
        if (_th24 != null) return _th24!!
        // Default size matches the viewport, so one path unit is one dp at 24 dp and two dp if
        // drawn at 48 dp.
        _th24 = ImageVector.Builder(
            name = "Th24",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // With stroke null, the stroke width, cap, join and miter values have no visible
            // effect. EvenOdd makes the second and third subpaths holes in the first.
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
                // Outer outline: the frame runs from x 3.193 to 20.793 and y 4.656 to 20.87. Each
                // tab top is two cubic quarter-rounds of radius 0.8, e.g. 7.434,3.8 to 8.234,3.0,
                // so a tab is 1.6 wide.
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
                // Upper hole runs from y 6.256 to 7.853, inset 1.6 from the outer left edge (3.193
                // to 4.793), with 0.2 radius corners.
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
                moveTo(4.793f, 19.07f)
                verticalLineTo(9.453f)
                horizontalLineTo(19.193f)
                verticalLineTo(19.07f)
                curveTo(19.193f, 19.181f, 19.103f, 19.27f, 18.993f, 19.27f)
                horizontalLineTo(4.993f)
                curveTo(4.882f, 19.27f, 4.793f, 19.181f, 4.793f, 19.07f)
                close()
            }
            // NonZero rule: overlapping subpaths with the same winding direction stay filled
            // rather than cancelling as they would under EvenOdd.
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
                // quadTo takes a control point then an end point, both absolute. This outline
                // spans x 7.148 to 11.653 and has a flat base at y 17.9.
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
                // This subpath and the next overlap, for example across x 14.931 to 16.196 at y
                // 15.511 to 16.501, so their winding under NonZero decides that area.
                moveTo(16.921f, 15.511f)
                verticalLineTo(16.501f)
                horizontalLineTo(12.31f)
                lineTo(12.251f, 15.733f)
                lineTo(14.917f, 11.502f)
                horizontalLineTo(15.923f)
                lineTo(14.832f, 13.324f)
                lineTo(13.507f, 15.511f)
                close()
                moveTo(16.196f, 11.502f)
                verticalLineTo(17.9f)
                horizontalLineTo(14.931f)
                verticalLineTo(11.502f)
                close()
            }
        }.build()
        // Returns the value assigned above; the two-path build runs only when the cache was null.
        return _th24!!
    }
