/*
 * Builds a 24x24 downward-pointing chevron the first time COUIIcons.ExpandMore is read and returns
 * the cached vector afterwards. The outline is symmetric about path x = 9, pairing 2.0 with 16.0
 * and 8.595 with 9.405. Its arm ends sit at y = 8, and the apex lies below them near y = 15.73.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.EmptyPath
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.ExpandMore: ImageVector
    get() {
        if (_expandMore != null) {
            return _expandMore!!
        }
        _expandMore = Builder(name = "ExpandMore", defaultWidth = 24.0.dp,
                defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // The group shifts the drawing 4 units right, to x 6 to 20, and its EmptyPath clip
            // leaves it unclipped.
            group(translationX = 4.0f, clipPathData = EmptyPath) {
                path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth =
                        0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                                4.0f, pathFillType = EvenOdd) {
                    moveTo(8.595f, 13.743f)
                    curveTo(8.751f, 13.901f, 8.829f, 13.981f, 8.921f, 14.003f)
                    curveTo(8.973f, 14.016f, 9.027f, 14.016f, 9.079f, 14.003f)
                    curveTo(9.171f, 13.981f, 9.249f, 13.901f, 9.405f, 13.743f)
                    // Each arm ends in a slanted cut about 1.37 units long, from (15.035, 8) to
                    // (16, 8.975), and this cut spans the arm's thickness.
                    lineTo(15.035f, 8.0f)
                    lineTo(16.0f, 8.975f)
                    lineTo(9.795f, 15.202f)
                    // The outer apex is rounded across x 8.846 to 9.154, with its lowest point
                    // near y 15.73.
                    curveTo(9.489f, 15.509f, 9.336f, 15.663f, 9.154f, 15.707f)
                    curveTo(9.053f, 15.731f, 8.947f, 15.731f, 8.846f, 15.707f)
                    curveTo(8.664f, 15.663f, 8.511f, 15.509f, 8.205f, 15.202f)
                    lineTo(2.0f, 8.975f)
                    lineTo(2.966f, 8.0f)
                    lineTo(8.595f, 13.743f)
                    close()
                }
            }
        }.build()
        return _expandMore!!
    }

/**
 * Cache slot, written only by the getter above.
 */
private var _expandMore: ImageVector? = null
