/*
 * Builds an EvenOdd-filled vector icon on COUIIcons in a 24-unit viewport, drawn at 24 dp by
 * default. The getter builds the ImageVector on its first call, stores it in the file-private
 * field and returns that instance afterwards. The path has seven closed subpaths: an outer
 * outline, an inner outline that turns it into a ring about 1.56 units thick, and five small
 * circles inside the ring's hole.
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

public val COUIIcons.Background: ImageVector
    get() {
        if (_background != null) {
            return _background!!
        }
        _background = Builder(name = "Background", defaultWidth = 24.0.dp,
                defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight =
                24.0f).apply {
            // EvenOdd counts edge crossings instead of winding direction. A point inside a circle
            // crosses the outer outline, the inner outline and the circle, three crossings, so it
            // is filled. A point in the hole but outside every circle crosses two and stays empty.
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                    4.0f, pathFillType = PathFillType.EvenOdd) {
                // The outer outline runs round the shape, but from about (14.1, 19) to (21.5,
                // 12.9) it bends inward into a concave bite. The bite's deepest part is near
                // (17.39, 13.66), so the lower-right side is indented instead of round.
                moveTo(12.265f, 2.469f)
                curveTo(10.911f, 2.43f, 9.565f, 2.68f, 8.316f, 3.203f)
                curveTo(7.067f, 3.725f, 5.943f, 4.507f, 5.02f, 5.498f)
                curveTo(4.097f, 6.488f, 3.396f, 7.664f, 2.962f, 8.947f)
                curveTo(2.529f, 10.23f, 2.374f, 11.59f, 2.508f, 12.937f)
                lineTo(2.508f, 12.937f)
                lineTo(2.509f, 12.947f)
                curveTo(2.708f, 14.724f, 3.397f, 16.411f, 4.498f, 17.82f)
                curveTo(5.599f, 19.227f, 7.068f, 20.301f, 8.742f, 20.923f)
                curveTo(10.05f, 21.431f, 11.458f, 21.627f, 12.856f, 21.495f)
                lineTo(12.856f, 21.495f)
                lineTo(12.864f, 21.494f)
                curveTo(13.144f, 21.465f, 13.412f, 21.365f, 13.643f, 21.203f)
                curveTo(13.873f, 21.041f, 14.059f, 20.824f, 14.182f, 20.571f)
                curveTo(14.306f, 20.317f, 14.363f, 20.037f, 14.348f, 19.756f)
                curveTo(14.333f, 19.482f, 14.251f, 19.215f, 14.108f, 18.981f)
                curveTo(13.683f, 18.223f, 13.55f, 17.335f, 13.734f, 16.485f)
                lineTo(12.967f, 16.319f)
                lineTo(13.734f, 16.484f)
                curveTo(13.852f, 15.936f, 14.096f, 15.423f, 14.449f, 14.987f)
                curveTo(14.801f, 14.551f, 15.25f, 14.204f, 15.761f, 13.974f)
                curveTo(16.272f, 13.743f, 16.83f, 13.636f, 17.39f, 13.661f)
                curveTo(17.945f, 13.686f, 18.487f, 13.84f, 18.972f, 14.11f)
                curveTo(19.207f, 14.252f, 19.473f, 14.334f, 19.747f, 14.349f)
                curveTo(20.028f, 14.363f, 20.308f, 14.307f, 20.562f, 14.183f)
                curveTo(20.815f, 14.059f, 21.032f, 13.873f, 21.194f, 13.643f)
                curveTo(21.355f, 13.412f, 21.455f, 13.144f, 21.485f, 12.863f)
                lineTo(21.485f, 12.863f)
                lineTo(21.485f, 12.857f)
                curveTo(21.596f, 11.71f, 21.483f, 10.552f, 21.154f, 9.446f)
                curveTo(20.592f, 7.501f, 19.433f, 5.781f, 17.84f, 4.529f)
                curveTo(16.247f, 3.276f, 14.301f, 2.556f, 12.276f, 2.469f)
                lineTo(12.276f, 2.469f)
                lineTo(12.265f, 2.469f)
                close()
                // The inner outline follows the outer one about 1.56 units in. Its top point is
                // (12.214, 4.038) against the outer (12.265, 2.469), and its left edge is at x
                // 4.07 against 2.508. It has its own matching bite, deepest near (17.46, 12.09).
                moveTo(13.227f, 14.001f)
                curveTo(12.721f, 14.628f, 12.369f, 15.365f, 12.199f, 16.153f)
                curveTo(11.933f, 17.384f, 12.128f, 18.67f, 12.749f, 19.766f)
                lineTo(12.757f, 19.781f)
                lineTo(12.766f, 19.796f)
                curveTo(12.774f, 19.809f, 12.779f, 19.824f, 12.78f, 19.839f)
                curveTo(12.781f, 19.854f, 12.778f, 19.869f, 12.771f, 19.883f)
                curveTo(12.764f, 19.897f, 12.754f, 19.908f, 12.742f, 19.917f)
                curveTo(12.73f, 19.925f, 12.716f, 19.931f, 12.702f, 19.933f)
                curveTo(11.548f, 20.04f, 10.385f, 19.878f, 9.306f, 19.457f)
                lineTo(9.306f, 19.457f)
                lineTo(9.294f, 19.453f)
                curveTo(7.889f, 18.932f, 6.657f, 18.032f, 5.735f, 16.853f)
                curveTo(4.813f, 15.675f, 4.237f, 14.264f, 4.07f, 12.778f)
                curveTo(3.959f, 11.654f, 4.089f, 10.519f, 4.45f, 9.449f)
                curveTo(4.812f, 8.378f, 5.398f, 7.396f, 6.169f, 6.568f)
                curveTo(6.94f, 5.741f, 7.878f, 5.087f, 8.922f, 4.651f)
                curveTo(9.963f, 4.216f, 11.086f, 4.007f, 12.214f, 4.038f)
                curveTo(13.908f, 4.112f, 15.537f, 4.715f, 16.87f, 5.763f)
                curveTo(18.205f, 6.812f, 19.176f, 8.254f, 19.647f, 9.885f)
                lineTo(19.647f, 9.885f)
                lineTo(19.649f, 9.892f)
                curveTo(19.92f, 10.802f, 20.013f, 11.757f, 19.923f, 12.702f)
                curveTo(19.921f, 12.717f, 19.916f, 12.731f, 19.907f, 12.743f)
                curveTo(19.899f, 12.755f, 19.887f, 12.765f, 19.873f, 12.772f)
                curveTo(19.86f, 12.779f, 19.844f, 12.782f, 19.829f, 12.781f)
                curveTo(19.814f, 12.78f, 19.799f, 12.775f, 19.786f, 12.767f)
                lineTo(19.771f, 12.758f)
                lineTo(19.755f, 12.749f)
                curveTo(19.052f, 12.353f, 18.266f, 12.128f, 17.46f, 12.093f)
                curveTo(16.654f, 12.057f, 15.851f, 12.211f, 15.116f, 12.542f)
                curveTo(14.381f, 12.874f, 13.734f, 13.373f, 13.227f, 14.001f)
                close()
                // Each circle is four cubic curves through its right, bottom, left and top points.
                // This one is centred at (8.103, 8.623) with radius 1.081 (9.184 − 8.103). The
                // next two and the last circle use about the same radius.
                moveTo(9.184f, 8.623f)
                curveTo(9.184f, 9.219f, 8.7f, 9.703f, 8.103f, 9.703f)
                curveTo(7.506f, 9.703f, 7.022f, 9.219f, 7.022f, 8.623f)
                curveTo(7.022f, 8.026f, 7.506f, 7.542f, 8.103f, 7.542f)
                curveTo(8.7f, 7.542f, 9.184f, 8.026f, 9.184f, 8.623f)
                close()
                moveTo(6.804f, 13.444f)
                curveTo(7.401f, 13.444f, 7.885f, 12.961f, 7.885f, 12.364f)
                curveTo(7.885f, 11.767f, 7.401f, 11.283f, 6.804f, 11.283f)
                curveTo(6.207f, 11.283f, 5.724f, 11.767f, 5.724f, 12.364f)
                curveTo(5.724f, 12.961f, 6.207f, 13.444f, 6.804f, 13.444f)
                close()
                moveTo(12.716f, 6.856f)
                curveTo(12.716f, 7.453f, 12.233f, 7.937f, 11.636f, 7.937f)
                curveTo(11.039f, 7.937f, 10.555f, 7.453f, 10.555f, 6.856f)
                curveTo(10.555f, 6.259f, 11.039f, 5.775f, 11.636f, 5.775f)
                curveTo(12.233f, 5.775f, 12.716f, 6.259f, 12.716f, 6.856f)
                close()
                // This circle is larger, centred at (9.194, 16.156) with radius about 1.5 (10.69 −
                // 9.194 = 1.496), and sits in the lower-left part of the hole.
                moveTo(9.194f, 17.653f)
                curveTo(10.021f, 17.653f, 10.69f, 16.983f, 10.69f, 16.156f)
                curveTo(10.69f, 15.33f, 10.021f, 14.66f, 9.194f, 14.66f)
                curveTo(8.368f, 14.66f, 7.698f, 15.33f, 7.698f, 16.156f)
                curveTo(7.698f, 16.983f, 8.368f, 17.653f, 9.194f, 17.653f)
                close()
                moveTo(16.249f, 6.804f)
                curveTo(16.249f, 7.401f, 15.766f, 7.885f, 15.169f, 7.885f)
                curveTo(14.572f, 7.885f, 14.088f, 7.401f, 14.088f, 6.804f)
                curveTo(14.088f, 6.207f, 14.572f, 5.724f, 15.169f, 5.724f)
                curveTo(15.766f, 5.724f, 16.249f, 6.207f, 16.249f, 6.804f)
                close()
            }
        }
        .build()
        return _background!!
    }

/**
 * File-private cache for the built icon; it is null until the getter first runs, and once set it
 * is returned on every later access.
 */
private var _background: ImageVector? = null
