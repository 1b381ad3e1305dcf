/*
 * Builds a 24x24 upward-pointing chevron on first read and caches it for COUIIcons.ExpandLess. The
 * outline is the ExpandMore outline reflected about y = 12: each y here is 24 minus the matching y
 * there, for example 10.257 against 13.743 and 16.0 against 8.0.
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

public val COUIIcons.ExpandLess: ImageVector
    get() {
        if (_expandLess != null) {
            return _expandLess!!
        }
        _expandLess = Builder(name = "ExpandLess", defaultWidth = 24.0.dp,
                defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // translationX = 4 moves the path right, so its x range of 2 to 16 is drawn at 6 to
            // 20. EmptyPath as the clip means nothing is clipped.
            group(translationX = 4.0f, clipPathData = EmptyPath) {
                path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth =
                        0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                                4.0f, pathFillType = EvenOdd) {
                    // Inner edge of the chevron: a small rounded apex between x 8.921 and 9.079 at
                    // about y 9.99.
                    moveTo(8.595f, 10.257f)
                    curveTo(8.751f, 10.099f, 8.829f, 10.019f, 8.921f, 9.997f)
                    curveTo(8.973f, 9.984f, 9.027f, 9.984f, 9.079f, 9.997f)
                    curveTo(9.171f, 10.019f, 9.249f, 10.099f, 9.405f, 10.257f)
                    lineTo(15.035f, 16.0f)
                    lineTo(16.0f, 15.025f)
                    // Outer edge: it climbs to an apex near y 8.27, so the band is about 1.7 units
                    // thick at the center.
                    lineTo(9.795f, 8.798f)
                    curveTo(9.489f, 8.491f, 9.336f, 8.337f, 9.154f, 8.293f)
                    curveTo(9.053f, 8.269f, 8.947f, 8.269f, 8.846f, 8.293f)
                    curveTo(8.664f, 8.337f, 8.511f, 8.491f, 8.205f, 8.798f)
                    lineTo(2.0f, 15.025f)
                    lineTo(2.966f, 16.0f)
                    lineTo(8.595f, 10.257f)
                    close()
                }
            }
        }.build()
        return _expandLess!!
    }

/**
 * Cache slot, written only by the getter above.
 */
private var _expandLess: ImageVector? = null
