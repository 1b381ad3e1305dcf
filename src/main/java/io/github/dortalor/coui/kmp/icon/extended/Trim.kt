/*
 * Provides a 24 dp icon on COUIIcons, cached in a file-private field after the first build. On a
 * cache miss, the getter nests a clipping group inside an outer group and fills one black NonZero
 * path of six closed contours. Two of those contours are inner loops wound against their enclosing
 * loops, so they render as openings.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

/**
 * Reads after the first return the stored vector without rebuilding the path.
 */
public val COUIIcons.Trim: ImageVector
    get() {
        if (_trim != null) {
            return _trim!!
        }
        // Viewport and default size are both 24, so one path unit equals one dp.
        _trim = Builder(name = "Trim", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            group {
                // Clip to a 24x24 square offset by (0.801, 0.747)
                group(clipPathData = addPathNodes("M0.801,0.747h24v24h-24z")) {
                    path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth
                            = 0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                            4.0f, pathFillType = NonZero) {
                        // The first contour joins a long edge, running from (22.297, 6.078) to
                        // (9.278, 16.137), to a full loop centred near (7.03, 18.51).
                        moveTo(22.297f, 6.078f)
                        curveTo(22.372f, 6.153f, 22.364f, 6.278f, 22.28f, 6.343f)
                        lineTo(12.516f, 13.878f)
                        lineTo(9.278f, 16.137f)
                        curveTo(9.3f, 16.157f, 9.322f, 16.178f, 9.343f, 16.199f)
                        curveTo(10.621f, 17.477f, 10.622f, 19.551f, 9.344f, 20.829f)
                        curveTo(8.065f, 22.107f, 5.992f, 22.107f, 4.713f, 20.828f)
                        curveTo(3.435f, 19.55f, 3.435f, 17.477f, 4.713f, 16.199f)
                        curveTo(5.286f, 15.627f, 6.018f, 15.313f, 6.766f, 15.253f)
                        curveTo(8.715f, 14.879f, 9.995f, 13.548f, 10.966f, 11.969f)
                        curveTo(11.035f, 11.856f, 11.124f, 11.757f, 11.229f, 11.679f)
                        lineTo(19.069f, 5.843f)
                        curveTo(20.054f, 5.11f, 21.428f, 5.209f, 22.297f, 6.078f)
                        close()
                        // This inner loop sits inside that outer loop and is traced the other way:
                        // its top runs right to left, while the outer loop's runs left to right.
                        // Under NonZero this leaves a ring instead of a solid disc.
                        moveTo(8.252f, 17.29f)
                        curveTo(7.576f, 16.614f, 6.481f, 16.614f, 5.805f, 17.289f)
                        curveTo(5.13f, 17.965f, 5.13f, 19.061f, 5.805f, 19.737f)
                        curveTo(6.481f, 20.412f, 7.576f, 20.411f, 8.252f, 19.736f)
                        curveTo(8.927f, 19.06f, 8.927f, 17.966f, 8.252f, 17.29f)
                        close()
                        // The third contour is a loop centred near (7.03, 6.97), with a tail
                        // reaching to (10.661, 10.315).
                        moveTo(9.345f, 4.659f)
                        curveTo(10.623f, 5.938f, 10.623f, 8.01f, 9.345f, 9.289f)
                        curveTo(9.324f, 9.31f, 9.301f, 9.331f, 9.279f, 9.352f)
                        lineTo(10.661f, 10.315f)
                        lineTo(10.392f, 10.516f)
                        curveTo(10.121f, 10.718f, 9.902f, 10.966f, 9.737f, 11.233f)
                        curveTo(9.651f, 11.373f, 9.562f, 11.508f, 9.473f, 11.638f)
                        curveTo(8.738f, 10.953f, 7.855f, 10.444f, 6.763f, 10.236f)
                        curveTo(6.016f, 10.175f, 5.287f, 9.86f, 4.716f, 9.289f)
                        curveTo(3.437f, 8.01f, 3.437f, 5.938f, 4.716f, 4.659f)
                        curveTo(5.994f, 3.381f, 8.067f, 3.381f, 9.345f, 4.659f)
                        close()
                        // This inner loop is wound against the third contour, so it too becomes an
                        // opening.
                        moveTo(8.252f, 5.75f)
                        curveTo(7.577f, 5.076f, 6.482f, 5.076f, 5.807f, 5.75f)
                        curveTo(5.131f, 6.426f, 5.131f, 7.521f, 5.806f, 8.197f)
                        curveTo(6.482f, 8.873f, 7.578f, 8.873f, 8.253f, 8.197f)
                        curveTo(8.928f, 7.521f, 8.928f, 6.426f, 8.252f, 5.75f)
                        close()
                        // The fifth contour is a separate piece that runs from (22.282, 19.146)
                        // back to (13.111, 15.209) and closes at (15.158, 13.648).
                        moveTo(22.282f, 19.146f)
                        curveTo(22.366f, 19.211f, 22.374f, 19.336f, 22.299f, 19.411f)
                        curveTo(21.43f, 20.28f, 20.056f, 20.379f, 19.071f, 19.646f)
                        lineTo(13.111f, 15.209f)
                        lineTo(13.366f, 15.032f)
                        lineTo(15.158f, 13.648f)
                        lineTo(22.282f, 19.146f)
                        close()
                        // The sixth contour is a small loop through four points about 0.78 apart,
                        // centred near (12.22, 12.56).
                        moveTo(12.607f, 12.165f)
                        curveTo(12.392f, 11.951f, 12.043f, 11.95f, 11.828f, 12.165f)
                        curveTo(11.613f, 12.381f, 11.613f, 12.729f, 11.828f, 12.944f)
                        curveTo(12.043f, 13.159f, 12.392f, 13.16f, 12.608f, 12.945f)
                        curveTo(12.823f, 12.73f, 12.822f, 12.381f, 12.607f, 12.165f)
                        close()
                    }
                }
            }
        }
        .build()
        // The field was set just above, so the assertion holds here.
        return _trim!!
    }

/**
 * Cache for the getter, null until the first read.
 */
private var _trim: ImageVector? = null
