/*
 * Lazily builds and caches a 24 by 24 dp vector of two black-filled paths, returned by the
 * COUIIcons.RotateLeft getter. The first read runs the Builder and stores the result in a
 * file-private field, and every later read returns that stored instance. The first path is a
 * rounded square turned 45 degrees and centred near (7, 12). The second is a curved band that
 * sweeps around the right side of the viewport and ends at the top in a V-shaped hook.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

/**
 * Stays null until the first read of COUIIcons.RotateLeft, after which it holds the built vector.
 */
private var _rotateLeft: ImageVector? = null

public val COUIIcons.RotateLeft: ImageVector
    get() {
        if (_rotateLeft != null) {
            return _rotateLeft!!
        }
        // With autoMirror set to true, Compose flips this vector horizontally when it is drawn
        // under a right-to-left layout direction.
        _rotateLeft = Builder(
            name = "RotateLeft",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
            autoMirror = true
        ).apply {
            path(
                fill = SolidColor(Color.Black),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                pathFillType = PathFillType.NonZero
            ) {
                // The four straight edges are diagonal, each moving 3.818 units in x and in y (for
                // example 8.414 to 12.232 and 6.768 to 10.586), so the square sits at 45 degrees.
                // The corner points pair up across x 7.0 and y 12.0, and each corner is rounded by
                // a curve whose control points reach 0.782 units further out.
                moveTo(5.586f, 6.768f)
                curveTo(6.367f, 5.987f, 7.633f, 5.987f, 8.414f, 6.768f)
                lineTo(12.232f, 10.586f)
                curveTo(13.014f, 11.367f, 13.014f, 12.633f, 12.232f, 13.414f)
                lineTo(8.414f, 17.232f)
                curveTo(7.633f, 18.014f, 6.367f, 18.014f, 5.586f, 17.232f)
                lineTo(1.768f, 13.414f)
                curveTo(0.987f, 12.633f, 0.987f, 11.367f, 1.768f, 10.586f)
                lineTo(5.586f, 6.768f)
                close()
            }
            path(
                fill = SolidColor(Color.Black),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                pathFillType = PathFillType.NonZero
            ) {
                // Starts at the upper arm of the hook near (12.58, 0.79); the first two curves
                // round that arm's end before the line down to (12.57, 2.98).
                moveTo(12.582f, 0.788f)
                curveTo(12.831f, 0.492f, 13.272f, 0.454f, 13.568f, 0.702f)
                curveTo(13.864f, 0.951f, 13.903f, 1.392f, 13.654f, 1.688f)
                lineTo(12.573f, 2.976f)
                // These curves form the band's outer edge, running from the top around the right
                // side down to (10.66, 20.72). The two small curves after them cap the lower end,
                // and the band then returns along its inner edge to (12.46, 4.39).
                curveTo(16.728f, 2.774f, 20.605f, 5.478f, 21.726f, 9.659f)
                curveTo(23.016f, 14.477f, 20.157f, 19.429f, 15.34f, 20.72f)
                curveTo(13.752f, 21.145f, 12.147f, 21.119f, 10.664f, 20.721f)
                curveTo(10.291f, 20.62f, 10.071f, 20.236f, 10.171f, 19.863f)
                curveTo(10.271f, 19.49f, 10.655f, 19.269f, 11.028f, 19.369f)
                curveTo(12.28f, 19.706f, 13.634f, 19.727f, 14.977f, 19.367f)
                curveTo(19.048f, 18.276f, 21.464f, 14.092f, 20.373f, 10.021f)
                curveTo(19.41f, 6.427f, 16.036f, 4.124f, 12.457f, 4.385f)
                // Runs down-right to (14.00, 5.68), forming the hook's lower arm; the curves after
                // it round that arm's end.
                lineTo(14.003f, 5.682f)
                curveTo(14.299f, 5.93f, 14.338f, 6.371f, 14.09f, 6.667f)
                curveTo(13.841f, 6.963f, 13.4f, 7.002f, 13.104f, 6.754f)
                // This chain of very short curves turns the point of the V between (10.41, 4.50)
                // and (10.31, 3.50), at about x 10.15.
                lineTo(10.413f, 4.496f)
                curveTo(10.299f, 4.406f, 10.21f, 4.282f, 10.17f, 4.131f)
                curveTo(10.165f, 4.112f, 10.164f, 4.091f, 10.16f, 4.072f)
                curveTo(10.156f, 4.047f, 10.15f, 4.022f, 10.148f, 3.996f)
                curveTo(10.147f, 3.981f, 10.149f, 3.966f, 10.148f, 3.951f)
                curveTo(10.148f, 3.92f, 10.148f, 3.889f, 10.151f, 3.858f)
                curveTo(10.153f, 3.845f, 10.158f, 3.832f, 10.16f, 3.819f)
                curveTo(10.166f, 3.787f, 10.172f, 3.756f, 10.183f, 3.725f)
                curveTo(10.185f, 3.718f, 10.189f, 3.711f, 10.191f, 3.704f)
                curveTo(10.219f, 3.63f, 10.256f, 3.559f, 10.31f, 3.495f)
                // Runs back up to the start along the hook's upper arm, so the band and the hook
                // form one closed contour.
                lineTo(12.582f, 0.788f)
                close()
            }
        }.build()
        return _rotateLeft!!
    }
