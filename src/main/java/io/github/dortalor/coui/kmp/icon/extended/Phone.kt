/*
 * Builds the Phone vector icon on first read and returns the same ImageVector on every later read.
 * The COUIIcons extension getter checks the file-private _phone cache and builds only while that
 * cache is null, then stores and returns the result. The artwork is one black path on a 24 by 24
 * viewport with two closed contours, an inner one and an outer one. The even-odd fill rule paints
 * the gap between them as an outline and leaves the middle empty.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

/**
 * Callers reach this as COUIIcons.Phone. The value is built lazily, so only the first read pays
 * for building the path and later reads just test the cache.
 */
public val COUIIcons.Phone: ImageVector
    get() {
        // A non-null cache means the image was built earlier, so it is returned without
        // rebuilding. The !! cannot fail because the value was tested on the line before.
        if (_phone != null) {
            return _phone!!
        }
        // Default size 24.dp on a 24-unit viewport makes one viewport unit equal one dp at default
        // size. For example, the start point 5.331, 3.107 lands 5.331 dp from the left and 3.107
        // dp from the top.
        _phone = Builder(
            name = "Phone", defaultWidth = 24.dp,
            defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f
        ).apply {
            // stroke is null, so the width, cap, join and miter values below change nothing that
            // is drawn; only the black fill shows. EvenOdd paints a point only when a ray from it
            // crosses an odd number of contour edges, which turns the inner contour into a hole.
            path(
                fill = SolidColor(Color.Black),
                fillAlpha = 1f,
                stroke = null,
                strokeAlpha = 1f,
                strokeLineWidth = 0f,
                strokeLineCap = Butt,
                strokeLineJoin = Miter,
                strokeLineMiter = 4f,
                pathFillType = PathFillType.EvenOdd
            ) {
                // Inner contour. It starts at the top, runs left and down the left edge, sweeps
                // along the long diagonal to the bottom right and climbs back up the right side.
                // Its top at y 3.107 sits 1.341 units inside the outer contour's top at 1.766.
                moveTo(5.331f, 3.107f)
                curveTo(5.122f, 3.17f, 4.857f, 3.273f, 4.45f, 3.433f)
                lineTo(3.742f, 3.712f)
                curveTo(3.112f, 3.959f, 2.988f, 4.022f, 2.894f, 4.117f)
                curveTo(2.806f, 4.204f, 2.711f, 4.374f, 2.682f, 4.495f)
                curveTo(2.65f, 4.628f, 2.657f, 4.737f, 2.758f, 5.309f)
                curveTo(3.369f, 8.774f, 5.234f, 12.546f, 8.341f, 15.653f)
                curveTo(11.502f, 18.814f, 15.325f, 20.663f, 18.83f, 21.233f)
                curveTo(19.406f, 21.326f, 19.515f, 21.332f, 19.649f, 21.298f)
                curveTo(19.77f, 21.267f, 19.938f, 21.168f, 20.025f, 21.079f)
                curveTo(20.118f, 20.982f, 20.179f, 20.856f, 20.415f, 20.218f)
                lineTo(20.656f, 19.566f)
                curveTo(20.805f, 19.164f, 20.901f, 18.901f, 20.959f, 18.695f)
                curveTo(21.015f, 18.497f, 21.016f, 18.409f, 21.01f, 18.359f)
                curveTo(20.991f, 18.192f, 20.92f, 18.035f, 20.806f, 17.911f)
                curveTo(20.772f, 17.874f, 20.705f, 17.817f, 20.519f, 17.729f)
                curveTo(20.325f, 17.637f, 20.064f, 17.538f, 19.663f, 17.386f)
                lineTo(16.296f, 16.114f)
                curveTo(16.209f, 16.081f, 16.189f, 16.073f, 16.173f, 16.069f)
                curveTo(15.903f, 15.982f, 15.608f, 16.045f, 15.396f, 16.235f)
                curveTo(15.384f, 16.246f, 15.369f, 16.26f, 15.303f, 16.326f)
                // Segments only hundredths of a unit long, such as 15.303, 16.326 to 15.293,
                // 16.336, join neighbouring curves so the contour stays continuous.
                lineTo(15.293f, 16.336f)
                curveTo(15.225f, 16.404f, 15.171f, 16.457f, 15.105f, 16.515f)
                curveTo(14.24f, 17.271f, 12.859f, 17.379f, 11.888f, 16.766f)
                curveTo(11.814f, 16.719f, 11.777f, 16.693f, 11.727f, 16.656f)
                curveTo(10.94f, 16.085f, 10.205f, 15.464f, 9.386f, 14.645f)
                curveTo(8.567f, 13.826f, 7.946f, 13.092f, 7.375f, 12.304f)
                curveTo(7.339f, 12.254f, 7.312f, 12.217f, 7.266f, 12.144f)
                curveTo(6.652f, 11.172f, 6.76f, 9.791f, 7.516f, 8.926f)
                curveTo(7.574f, 8.86f, 7.627f, 8.806f, 7.696f, 8.738f)
                lineTo(7.705f, 8.728f)
                curveTo(7.771f, 8.662f, 7.785f, 8.647f, 7.796f, 8.635f)
                curveTo(7.986f, 8.424f, 8.049f, 8.128f, 7.963f, 7.858f)
                curveTo(7.958f, 7.842f, 7.951f, 7.823f, 7.918f, 7.736f)
                lineTo(6.662f, 4.414f)
                curveTo(6.508f, 4.006f, 6.406f, 3.739f, 6.313f, 3.542f)
                curveTo(6.223f, 3.352f, 6.165f, 3.284f, 6.127f, 3.25f)
                curveTo(6.001f, 3.136f, 5.841f, 3.065f, 5.672f, 3.048f)
                curveTo(5.621f, 3.043f, 5.532f, 3.046f, 5.331f, 3.107f)
                // Closing here keeps the inner contour a separate closed loop before the next
                // moveTo, which the even-odd rule needs in order to treat it as a hole.
                close()
                // Outer contour. It traces the same outline further out, with every point and
                // control point between x 1.213 and 22.437 and between y 1.624 and 22.769, so the
                // whole shape stays inside the 24-unit viewport.
                moveTo(4.927f, 1.766f)
                curveTo(5.212f, 1.68f, 5.502f, 1.624f, 5.813f, 1.655f)
                curveTo(6.279f, 1.702f, 6.718f, 1.897f, 7.065f, 2.211f)
                curveTo(7.297f, 2.42f, 7.45f, 2.673f, 7.577f, 2.941f)
                curveTo(7.699f, 3.197f, 7.82f, 3.518f, 7.962f, 3.893f)
                lineTo(9.232f, 7.254f)
                curveTo(9.257f, 7.32f, 9.279f, 7.377f, 9.296f, 7.432f)
                curveTo(9.534f, 8.175f, 9.36f, 8.988f, 8.839f, 9.569f)
                curveTo(8.8f, 9.613f, 8.758f, 9.655f, 8.708f, 9.705f)
                lineTo(8.698f, 9.716f)
                curveTo(8.617f, 9.797f, 8.595f, 9.819f, 8.57f, 9.847f)
                curveTo(8.222f, 10.246f, 8.167f, 10.948f, 8.45f, 11.397f)
                curveTo(8.472f, 11.432f, 8.479f, 11.441f, 8.508f, 11.481f)
                lineTo(8.509f, 11.483f)
                curveTo(9.034f, 12.207f, 9.607f, 12.886f, 10.376f, 13.655f)
                curveTo(11.146f, 14.424f, 11.824f, 14.997f, 12.549f, 15.523f)
                lineTo(12.55f, 15.524f)
                curveTo(12.59f, 15.553f, 12.599f, 15.559f, 12.635f, 15.582f)
                curveTo(13.083f, 15.864f, 13.785f, 15.81f, 14.184f, 15.461f)
                curveTo(14.212f, 15.436f, 14.234f, 15.415f, 14.316f, 15.333f)
                lineTo(14.326f, 15.323f)
                curveTo(14.376f, 15.273f, 14.419f, 15.231f, 14.462f, 15.192f)
                curveTo(15.043f, 14.672f, 15.856f, 14.498f, 16.599f, 14.735f)
                curveTo(16.655f, 14.752f, 16.711f, 14.774f, 16.777f, 14.799f)
                lineTo(20.183f, 16.086f)
                curveTo(20.552f, 16.226f, 20.867f, 16.345f, 21.119f, 16.464f)
                curveTo(21.383f, 16.59f, 21.632f, 16.74f, 21.84f, 16.967f)
                curveTo(22.152f, 17.308f, 22.348f, 17.739f, 22.401f, 18.198f)
                curveTo(22.437f, 18.504f, 22.386f, 18.79f, 22.307f, 19.072f)
                curveTo(22.232f, 19.34f, 22.115f, 19.656f, 21.979f, 20.026f)
                lineTo(21.728f, 20.703f)
                curveTo(21.716f, 20.735f, 21.705f, 20.767f, 21.693f, 20.798f)
                curveTo(21.512f, 21.29f, 21.355f, 21.716f, 21.032f, 22.051f)
                curveTo(20.766f, 22.327f, 20.369f, 22.558f, 19.998f, 22.653f)
                curveTo(19.549f, 22.769f, 19.143f, 22.703f, 18.684f, 22.627f)
                curveTo(18.657f, 22.623f, 18.631f, 22.619f, 18.605f, 22.615f)
                curveTo(14.8f, 21.996f, 10.712f, 20.004f, 7.351f, 16.643f)
                curveTo(4.048f, 13.34f, 2.043f, 9.31f, 1.379f, 5.553f)
                curveTo(1.375f, 5.526f, 1.37f, 5.5f, 1.365f, 5.474f)
                curveTo(1.284f, 5.018f, 1.213f, 4.615f, 1.321f, 4.166f)
                curveTo(1.41f, 3.795f, 1.634f, 3.397f, 1.903f, 3.127f)
                curveTo(2.23f, 2.8f, 2.651f, 2.635f, 3.136f, 2.445f)
                curveTo(3.167f, 2.433f, 3.198f, 2.421f, 3.23f, 2.409f)
                lineTo(3.964f, 2.12f)
                curveTo(4.337f, 1.973f, 4.657f, 1.848f, 4.927f, 1.766f)
                close()
            }
        }.build()
        return _phone!!
    }

/**
 * File-private cache shared by every read of COUIIcons.Phone. It starts null and the getter sets
 * it once.
 */
private var _phone: ImageVector? = null
