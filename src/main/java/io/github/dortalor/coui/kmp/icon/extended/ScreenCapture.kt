/*
 * Lazily builds and caches a 24 by 24 dp vector drawn as one black-filled EvenOdd path made of
 * several subpaths, returned by the COUIIcons.ScreenCapture getter. The first read runs the
 * Builder and stores the result in a file-private field, and later reads return that stored
 * instance. The subpaths are an upside-down U frame along the top, two rings at the lower left and
 * lower right, two diagonal blades that cross between them, and a small circle near (12, 15.2).
 * Because they all share one EvenOdd path, a region enclosed by an even number of contours is left
 * unpainted. That rule is what turns the inner circles of the rings into holes, whatever direction
 * each contour is traced in.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

/**
 * Stays null until the first read of COUIIcons.ScreenCapture and then holds the built vector.
 */
private var _screenCapture: ImageVector? = null

public val COUIIcons.ScreenCapture: ImageVector
    get() {
        if (_screenCapture != null) {
            return _screenCapture!!
        }
        _screenCapture = Builder(
            name = "ScreenCapture", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f
        ).apply {
            // The stroke is null, so strokeLineWidth and strokeAlpha have no visible effect and
            // only the fill paints.
            path(
                fill = SolidColor(Color.Black), fillAlpha = 1.0f, stroke = null, strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f, strokeLineCap = Butt, strokeLineJoin = Miter,
                pathFillType = EvenOdd
            ) {
                // Frame: a 1.4-unit-thick top bar between y 1.3 and 2.7, with legs at x 3.3 to 4.7
                // and x 19.3 to 20.7 that both stop at y 14.0. The small curves round its outer
                // and inner corners.
                moveTo(6.08f, 1.3f)
                lineTo(6.053f, 1.3f)
                horizontalLineTo(6.053f)
                curveTo(5.712f, 1.3f, 5.415f, 1.3f, 5.169f, 1.32f)
                curveTo(4.909f, 1.341f, 4.646f, 1.388f, 4.392f, 1.518f)
                curveTo(4.016f, 1.71f, 3.71f, 2.016f, 3.518f, 2.392f)
                curveTo(3.388f, 2.646f, 3.341f, 2.909f, 3.32f, 3.169f)
                curveTo(3.3f, 3.415f, 3.3f, 3.712f, 3.3f, 4.053f)
                verticalLineTo(4.053f)
                lineTo(3.3f, 4.08f)
                verticalLineTo(14.0f)
                horizontalLineTo(4.7f)
                verticalLineTo(4.08f)
                curveTo(4.7f, 3.704f, 4.7f, 3.465f, 4.715f, 3.283f)
                curveTo(4.729f, 3.109f, 4.753f, 3.051f, 4.765f, 3.027f)
                curveTo(4.823f, 2.915f, 4.915f, 2.823f, 5.027f, 2.765f)
                curveTo(5.051f, 2.753f, 5.11f, 2.729f, 5.283f, 2.715f)
                curveTo(5.465f, 2.7f, 5.704f, 2.7f, 6.08f, 2.7f)
                horizontalLineTo(17.92f)
                curveTo(18.295f, 2.7f, 18.535f, 2.7f, 18.717f, 2.715f)
                curveTo(18.89f, 2.729f, 18.948f, 2.753f, 18.972f, 2.765f)
                lineTo(19.29f, 2.141f)
                lineTo(18.972f, 2.765f)
                curveTo(19.085f, 2.823f, 19.177f, 2.915f, 19.235f, 3.027f)
                curveTo(19.247f, 3.051f, 19.27f, 3.109f, 19.285f, 3.283f)
                curveTo(19.299f, 3.465f, 19.3f, 3.704f, 19.3f, 4.08f)
                verticalLineTo(14.0f)
                horizontalLineTo(20.7f)
                verticalLineTo(4.08f)
                verticalLineTo(4.053f)
                curveTo(20.7f, 3.712f, 20.7f, 3.415f, 20.68f, 3.169f)
                curveTo(20.659f, 2.909f, 20.611f, 2.646f, 20.482f, 2.392f)
                curveTo(20.29f, 2.016f, 19.984f, 1.71f, 19.608f, 1.518f)
                curveTo(19.354f, 1.388f, 19.091f, 1.341f, 18.831f, 1.32f)
                curveTo(18.585f, 1.3f, 18.288f, 1.3f, 17.947f, 1.3f)
                horizontalLineTo(17.946f)
                lineTo(17.92f, 1.3f)
                horizontalLineTo(6.08f)
                close()
                // Outer contour of the left ring: a circle of radius about 3.40 around (6.641,
                // 18.664), since 22.063 − 18.664 = 3.399. A short spur on its upper right reaches
                // up to (11.074, 17.219).
                moveTo(11.074f, 17.219f)
                curveTo(10.561f, 17.755f, 10.173f, 18.396f, 10.0f, 19.188f)
                curveTo(9.748f, 20.816f, 8.34f, 22.063f, 6.641f, 22.063f)
                curveTo(4.764f, 22.063f, 3.243f, 20.542f, 3.243f, 18.664f)
                curveTo(3.243f, 16.788f, 4.764f, 15.266f, 6.641f, 15.266f)
                curveTo(7.915f, 15.266f, 9.025f, 15.966f, 9.607f, 17.003f)
                lineTo(10.123f, 16.262f)
                lineTo(10.386f, 16.615f)
                curveTo(10.557f, 16.844f, 10.765f, 17.027f, 10.988f, 17.166f)
                curveTo(11.017f, 17.184f, 11.046f, 17.201f, 11.074f, 17.219f)
                close()
                // Upper-right blade: a narrow strip from (12.74, 12.76) up to a rounded tip near
                // (16.84, 7.68), returning to (13.91, 14.27).
                moveTo(12.736f, 12.755f)
                lineTo(16.64f, 7.696f)
                curveTo(16.689f, 7.633f, 16.782f, 7.627f, 16.838f, 7.683f)
                curveTo(17.487f, 8.332f, 17.562f, 9.359f, 17.014f, 10.095f)
                lineTo(13.906f, 14.271f)
                lineTo(12.736f, 12.755f)
                close()
                // Inner circle of the left ring, radius 20.703 − 18.664 = 2.039. This leaves a
                // band about 1.36 units wide that EvenOdd paints, while the inside of this circle
                // stays empty.
                moveTo(4.603f, 18.664f)
                curveTo(4.603f, 19.791f, 5.515f, 20.703f, 6.641f, 20.703f)
                curveTo(7.767f, 20.703f, 8.68f, 19.791f, 8.68f, 18.664f)
                curveTo(8.68f, 17.538f, 7.767f, 16.626f, 6.641f, 16.626f)
                curveTo(5.515f, 16.626f, 4.603f, 17.538f, 4.603f, 18.664f)
                close()
                // Right ring's outer contour, radius about 3.40 around (17.359, 18.664), joined to
                // the second blade. That blade runs from (12.99, 14.99) up-left to a tip near
                // (7.16, 7.68) and back down to (11.32, 15.92).
                moveTo(11.603f, 16.176f)
                curveTo(12.739f, 16.881f, 13.698f, 17.804f, 14.0f, 19.188f)
                curveTo(14.252f, 20.816f, 15.66f, 22.063f, 17.359f, 22.063f)
                curveTo(19.236f, 22.063f, 20.757f, 20.542f, 20.757f, 18.664f)
                curveTo(20.757f, 16.788f, 19.236f, 15.266f, 17.359f, 15.266f)
                curveTo(16.086f, 15.266f, 14.976f, 15.966f, 14.394f, 17.003f)
                lineTo(12.992f, 14.993f)
                lineTo(7.36f, 7.696f)
                curveTo(7.311f, 7.633f, 7.218f, 7.627f, 7.162f, 7.683f)
                curveTo(6.513f, 8.332f, 6.438f, 9.359f, 6.986f, 10.095f)
                lineTo(11.321f, 15.919f)
                curveTo(11.398f, 16.022f, 11.494f, 16.108f, 11.603f, 16.176f)
                close()
                // Inner circle of the right ring, also radius 2.039, which becomes a hole under
                // EvenOdd in the same way as on the left.
                moveTo(17.359f, 20.703f)
                curveTo(18.485f, 20.703f, 19.398f, 19.791f, 19.398f, 18.664f)
                curveTo(19.398f, 17.538f, 18.485f, 16.626f, 17.359f, 16.626f)
                curveTo(16.233f, 16.626f, 15.32f, 17.538f, 15.32f, 18.664f)
                curveTo(15.32f, 19.791f, 16.233f, 20.703f, 17.359f, 20.703f)
                close()
                // Small circle of radius about 0.57 centred near (12.00, 15.22), traced through
                // its four 45-degree points. Like every subpath here, whether it paints depends on
                // how many other contours enclose it.
                moveTo(12.407f, 15.622f)
                curveTo(12.631f, 15.398f, 12.631f, 15.036f, 12.407f, 14.812f)
                curveTo(12.184f, 14.588f, 11.821f, 14.588f, 11.597f, 14.812f)
                curveTo(11.374f, 15.036f, 11.374f, 15.398f, 11.597f, 15.622f)
                curveTo(11.821f, 15.845f, 12.184f, 15.845f, 12.407f, 15.622f)
                close()
            }
        }.build()
        return _screenCapture!!
    }
