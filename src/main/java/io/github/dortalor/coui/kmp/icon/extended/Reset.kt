/*
 * Lazily builds and caches a 24 by 24 dp vector made of one black-filled path, exposed as the
 * COUIIcons.Reset getter. The getter checks a file-private field first and only runs the Builder
 * while that field is null, so later reads reuse the stored ImageVector. The path is a single
 * closed outline: a band 1.6 units thick that wraps around the viewport centre, joined at the
 * upper right to an L-shaped corner piece.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

/**
 * Stays null until the first read of COUIIcons.Reset and is never cleared afterwards.
 */
private var _reset: ImageVector? = null

public val COUIIcons.Reset: ImageVector
    get() {
        if (_reset != null) {
            return _reset!!
        }
        // The default size matches the viewport, so one path unit renders as one dp at default
        // size.
        _reset = Builder(
            name = "Reset",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f
        ).apply {
            path(
                fill = SolidColor(Color.Black),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                pathFillType = EvenOdd
            ) {
                // Starts at the corner piece's lower-right point (19.78, 8.55), climbs to y 3.30,
                // then steps 1.6 units left to x 18.18.
                moveTo(19.7758f, 8.5508f)
                verticalLineTo(3.3008f)
                horizontalLineTo(18.1758f)
                verticalLineTo(5.9857f)
                curveTo(17.3152f, 5.1064f, 16.2704f, 4.413f, 15.1044f, 3.9621f)
                curveTo(13.1246f, 3.1967f, 10.933f, 3.1835f, 8.9442f, 3.9253f)
                curveTo(6.9555f, 4.6671f, 5.3077f, 6.1122f, 4.3128f, 7.9872f)
                curveTo(3.3179f, 9.8622f, 3.0449f, 12.0368f, 3.5456f, 14.0995f)
                curveTo(4.0462f, 16.1622f, 5.2857f, 17.9698f, 7.0295f, 19.18f)
                curveTo(8.7732f, 20.3903f, 10.9002f, 20.9192f, 13.0077f, 20.6668f)
                curveTo(15.1152f, 20.4143f, 17.057f, 19.3979f, 18.4655f, 17.81f)
                curveTo(19.874f, 16.2221f, 20.6515f, 14.1729f, 20.6508f, 12.0504f)
                // Moves inward from x 20.65 to 19.05, which sets the band's 1.6-unit thickness;
                // the next curves run back along the outer edge in reverse at that smaller size.
                lineTo(19.0508f, 12.0509f)
                curveTo(19.0514f, 13.782f, 18.4173f, 15.4532f, 17.2686f, 16.7483f)
                curveTo(16.1198f, 18.0433f, 14.5362f, 18.8722f, 12.8173f, 19.0781f)
                curveTo(11.0985f, 19.284f, 9.3639f, 18.8526f, 7.9418f, 17.8656f)
                curveTo(6.5196f, 16.8786f, 5.5087f, 15.4044f, 5.1004f, 13.7221f)
                curveTo(4.6921f, 12.0399f, 4.9147f, 10.2663f, 5.7261f, 8.7371f)
                curveTo(6.5375f, 7.208f, 7.8814f, 6.0294f, 9.5033f, 5.4244f)
                curveTo(11.1253f, 4.8195f, 12.9128f, 4.8302f, 14.5273f, 5.4545f)
                curveTo(15.7481f, 5.9265f, 16.806f, 6.7245f, 17.5922f, 7.7508f)
                // After the inner edge ends at (17.59, 7.75), the outline runs left to x 13.73,
                // drops 1.6 units to y 9.35 and runs back right, forming the corner piece's
                // horizontal arm.
                horizontalLineTo(13.7258f)
                verticalLineTo(9.3508f)
                horizontalLineTo(18.9758f)
                // Rounds the last corner before close() joins back to the start point.
                curveTo(19.4176f, 9.3508f, 19.7758f, 8.9926f, 19.7758f, 8.5508f)
                close()
            }
        }.build()
        return _reset!!
    }
