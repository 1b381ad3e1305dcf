/*
 * Builds the Show icon once and caches it in a file-private field, so every later read returns
 * that same ImageVector. The getter checks the cache first. On a miss it runs ImageVector.Builder
 * with one translated group that holds a single even-odd filled path, then stores the result and
 * returns it.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Show: ImageVector
    get() {
        if (_show != null) {
            return _show!!
        }
        _show = ImageVector.Builder(
            name = "Show",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 27.625f,
            viewportHeight = 27.625f,
        ).apply {
            // Shifts the drawing by -3.1875 on both axes. The outer shape spans x 6 to 27.999, so
            // it lands at 2.8125 to 24.8115 inside the 27.625-unit viewport. The 24dp default size
            // then maps each unit to about 0.869dp.
            group(translationX = -3.1875f, translationY = -3.1875f) {
                // Even-odd filling sets the result by how many of the three subpaths cover a
                // point. The lens alone (one) is filled. The lens plus the larger circle (two) is
                // left empty as a ring. All three (three) fill the centre disc.
                path(
                    fill = SolidColor(Color(0xFF000000)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = StrokeCap.Butt,
                    strokeLineJoin = StrokeJoin.Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = PathFillType.EvenOdd,
                ) {
                    moveTo(6.0f, 17.001f)
                    curveTo(12.0f, 27.716f, 21.999f, 27.716f, 27.999f, 17.001f)
                    curveTo(21.999f, 6.286f, 12.0f, 6.286f, 6.0f, 17.001f)
                    close()
                    moveTo(13.983f, 17.003f)
                    curveTo(13.983f, 15.337f, 15.333f, 13.987f, 16.999f, 13.987f)
                    curveTo(18.665f, 13.987f, 20.015f, 15.337f, 20.015f, 17.003f)
                    curveTo(20.015f, 18.669f, 18.665f, 20.019f, 16.999f, 20.019f)
                    curveTo(15.333f, 20.019f, 13.983f, 18.669f, 13.983f, 17.003f)
                    close()
                    // This circle has radius 5.02 around the same centre as the 3.016-radius
                    // circle above, so the empty ring is about 2.0 units wide.
                    moveTo(16.999f, 11.983f)
                    curveTo(14.227f, 11.983f, 11.979f, 14.231f, 11.979f, 17.003f)
                    curveTo(11.979f, 19.775f, 14.227f, 22.023f, 16.999f, 22.023f)
                    curveTo(19.771f, 22.023f, 22.019f, 19.775f, 22.019f, 17.003f)
                    curveTo(22.019f, 14.231f, 19.771f, 11.983f, 16.999f, 11.983f)
                    close()
                }
            }
        }.build()
        return _show!!
    }

@Suppress("ObjectPropertyName")
private var _show: ImageVector? = null
