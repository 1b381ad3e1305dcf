/*
 * Lazily builds and caches a 24 by 24 dp vector of five black-filled NonZero paths, returned by
 * the COUIIcons.Scan getter. The first read runs the Builder and stores the result in a
 * file-private field, and later reads return that stored instance. Four paths are L-shaped corner
 * brackets 1.4 units thick with rounded ends, one in each corner. The fifth is a horizontal bar
 * across the middle at y 12. No two shapes overlap: the brackets stay within y 2.8 to 8.7 or 15.3
 * to 21.2, and the bar within y 11.3 to 12.7. Because of this, the order of the paths does not
 * change the result.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

/**
 * Stays null until the first read of COUIIcons.Scan and then holds the built vector.
 */
private var _scan: ImageVector? = null

public val COUIIcons.Scan: ImageVector
    get() {
        if (_scan != null) {
            return _scan!!
        }
        // The viewport matches the 24 dp default size, so the coordinates below read directly as
        // dp at default size.
        _scan = Builder(
            name = "Scan", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f
        ).apply {
            // Top-left bracket, which covers x and y from 2.8 to 8.7.
            path(
                fill = SolidColor(Color.Black), fillAlpha = 1.0f, stroke = null, strokeAlpha = 1.0f,
                strokeLineCap = Butt, strokeLineJoin = Miter,
                pathFillType = NonZero
            ) {
                // The outer corner curve runs from (2.8, 4.9) to (4.9, 2.8), a radius of 2.1. The
                // arm thickness is 4.2 − 2.8 = 1.4, so the inner corner at (4.2, 4.9) keeps a
                // radius of 0.7 = 2.1 − 1.4.
                moveTo(2.8f, 4.9f)
                curveTo(2.8f, 3.74f, 3.74f, 2.8f, 4.9f, 2.8f)
                horizontalLineTo(8.0f)
                // Two quarter curves form a round end cap of radius 0.7, half the arm thickness,
                // centred on (8.0, 3.5). The same cap pattern ends every arm of every bracket.
                curveTo(8.387f, 2.8f, 8.7f, 3.113f, 8.7f, 3.5f)
                curveTo(8.7f, 3.886f, 8.387f, 4.2f, 8.0f, 4.2f)
                horizontalLineTo(4.9f)
                curveTo(4.513f, 4.2f, 4.2f, 4.513f, 4.2f, 4.9f)
                verticalLineTo(8.0f)
                curveTo(4.2f, 8.386f, 3.887f, 8.7f, 3.5f, 8.7f)
                curveTo(3.113f, 8.7f, 2.8f, 8.386f, 2.8f, 8.0f)
                verticalLineTo(4.9f)
                close()
            }
            // Middle bar: the straight part spans x 2.0 to 22.0 between y 11.3 and 12.7. With its
            // 0.7-radius round ends it reaches from 1.3 to 22.7, which is wider than the brackets'
            // span of 2.8 to 21.2.
            path(
                fill = SolidColor(Color.Black), fillAlpha = 1.0f, stroke = null, strokeAlpha = 1.0f,
                strokeLineCap = Butt, strokeLineJoin = Miter,
                pathFillType = NonZero
            ) {
                moveTo(1.3f, 12.0f)
                curveTo(1.3f, 11.613f, 1.613f, 11.3f, 2.0f, 11.3f)
                horizontalLineTo(22.0f)
                curveTo(22.387f, 11.3f, 22.7f, 11.613f, 22.7f, 12.0f)
                curveTo(22.7f, 12.386f, 22.387f, 12.7f, 22.0f, 12.7f)
                horizontalLineTo(2.0f)
                curveTo(1.613f, 12.7f, 1.3f, 12.386f, 1.3f, 12.0f)
                close()
            }
            // Bottom-right bracket: the top-left bracket mirrored through the centre (12, 12). For
            // example, 24 − 2.8 = 21.2 and 24 − 4.9 = 19.1.
            path(
                fill = SolidColor(Color.Black), fillAlpha = 1.0f, stroke = null, strokeAlpha = 1.0f,
                strokeLineCap = Butt, strokeLineJoin = Miter,
                pathFillType = NonZero
            ) {
                moveTo(19.1f, 21.2f)
                curveTo(20.26f, 21.2f, 21.2f, 20.26f, 21.2f, 19.1f)
                lineTo(21.2f, 16.0f)
                curveTo(21.2f, 15.613f, 20.887f, 15.3f, 20.5f, 15.3f)
                curveTo(20.113f, 15.3f, 19.8f, 15.613f, 19.8f, 16.0f)
                verticalLineTo(19.1f)
                curveTo(19.8f, 19.486f, 19.487f, 19.8f, 19.1f, 19.8f)
                lineTo(16.0f, 19.8f)
                curveTo(15.613f, 19.8f, 15.3f, 20.113f, 15.3f, 20.5f)
                curveTo(15.3f, 20.886f, 15.613f, 21.2f, 16.0f, 21.2f)
                horizontalLineTo(19.1f)
                close()
            }
            // Bottom-left bracket: the top-left bracket mirrored across y 12, so y 4.9 becomes
            // 19.1 while the x values stay the same.
            path(
                fill = SolidColor(Color.Black), fillAlpha = 1.0f, stroke = null, strokeAlpha = 1.0f,
                strokeLineCap = Butt, strokeLineJoin = Miter,
                pathFillType = NonZero
            ) {
                moveTo(4.9f, 21.2f)
                curveTo(3.74f, 21.2f, 2.8f, 20.26f, 2.8f, 19.1f)
                lineTo(2.8f, 16.0f)
                curveTo(2.8f, 15.613f, 3.113f, 15.3f, 3.5f, 15.3f)
                curveTo(3.887f, 15.3f, 4.2f, 15.613f, 4.2f, 16.0f)
                verticalLineTo(19.1f)
                curveTo(4.2f, 19.486f, 4.513f, 19.8f, 4.9f, 19.8f)
                horizontalLineTo(8.0f)
                curveTo(8.387f, 19.8f, 8.7f, 20.113f, 8.7f, 20.5f)
                curveTo(8.7f, 20.886f, 8.387f, 21.2f, 8.0f, 21.2f)
                lineTo(4.9f, 21.2f)
                close()
            }
            // Top-right bracket: the top-left bracket mirrored across x 12, so x 2.8 becomes 21.2
            // while the y values stay the same.
            path(
                fill = SolidColor(Color.Black), fillAlpha = 1.0f, stroke = null, strokeAlpha = 1.0f,
                strokeLineCap = Butt, strokeLineJoin = Miter,
                pathFillType = NonZero
            ) {
                moveTo(21.2f, 4.9f)
                curveTo(21.2f, 3.74f, 20.26f, 2.8f, 19.1f, 2.8f)
                lineTo(16.0f, 2.8f)
                curveTo(15.613f, 2.8f, 15.3f, 3.113f, 15.3f, 3.5f)
                curveTo(15.3f, 3.886f, 15.613f, 4.2f, 16.0f, 4.2f)
                lineTo(19.1f, 4.2f)
                curveTo(19.487f, 4.2f, 19.8f, 4.513f, 19.8f, 4.9f)
                verticalLineTo(8.0f)
                curveTo(19.8f, 8.386f, 20.114f, 8.7f, 20.5f, 8.7f)
                curveTo(20.887f, 8.7f, 21.2f, 8.386f, 21.2f, 8.0f)
                verticalLineTo(4.9f)
                close()
            }
        }.build()
        return _scan!!
    }
