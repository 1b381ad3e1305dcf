/*
 * Builds a 24x24 vector of a downward arrow over an open tray on first read and caches it in a
 * file-private field for later reads of COUIIcons.Download. The path sits in two nested groups.
 * The outer group uses EmptyPath as its clip, which clips nothing, and the inner group limits
 * drawing to the viewport. One even-odd path holds two subpaths that do not overlap, so both are
 * filled.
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
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Download: ImageVector
    get() {
        if (_download != null) {
            return _download!!
        }
        _download = Builder(name = "Download", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f, autoMirror = true).apply {
            group(clipPathData = EmptyPath) {
                // Clipped to the full 24x24 viewport
                group(clipPathData = addPathNodes("M0,0h24v24h-24z")) {
                    path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth =
                            0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                                    4.0f, pathFillType = EvenOdd) {
                        // Arrow: a 1.4-wide shaft (x 11.293 to 12.693) runs from y 1.949 down to
                        // 13.873. From there two arms angle out to about (16.99, 10.57) and (7.0,
                        // 10.57) and meet in a rounded tip near y 16.26.
                        moveTo(11.993f, 1.949f)
                        // The shaft's top is a half-circle of radius 0.7, half the shaft width.
                        curveTo(12.38f, 1.949f, 12.693f, 2.263f, 12.693f, 2.649f)
                        verticalLineTo(13.873f)
                        lineTo(15.998f, 10.568f)
                        curveTo(16.271f, 10.294f, 16.715f, 10.294f, 16.988f, 10.568f)
                        curveTo(17.261f, 10.841f, 17.261f, 11.284f, 16.988f, 11.557f)
                        lineTo(12.488f, 16.058f)
                        curveTo(12.215f, 16.331f, 11.771f, 16.331f, 11.498f, 16.058f)
                        lineTo(6.998f, 11.557f)
                        curveTo(6.725f, 11.284f, 6.725f, 10.841f, 6.998f, 10.568f)
                        curveTo(7.271f, 10.294f, 7.715f, 10.294f, 7.988f, 10.568f)
                        lineTo(11.293f, 13.873f)
                        verticalLineTo(2.649f)
                        curveTo(11.293f, 2.263f, 11.606f, 1.949f, 11.993f, 1.949f)
                        close()
                        // Tray: a U whose side posts run from y 17.563 down to 19.263, each with a
                        // rounded top of radius 0.7, joined by a base 1.4 units thick from y
                        // 19.862 to 21.263.
                        moveTo(3.693f, 17.563f)
                        curveTo(3.693f, 17.176f, 3.38f, 16.862f, 2.993f, 16.862f)
                        curveTo(2.606f, 16.862f, 2.293f, 17.176f, 2.293f, 17.563f)
                        verticalLineTo(19.263f)
                        // The outer corner has radius 2.0 (4.293 - 2.293), and the matching inner
                        // corner further on has radius 0.6. That difference, 2.0 - 1.4 = 0.6,
                        // keeps both arcs concentric and the wall thickness even.
                        curveTo(2.293f, 20.367f, 3.188f, 21.263f, 4.293f, 21.263f)
                        horizontalLineTo(19.693f)
                        curveTo(20.798f, 21.263f, 21.693f, 20.367f, 21.693f, 19.263f)
                        verticalLineTo(17.563f)
                        curveTo(21.693f, 17.176f, 21.38f, 16.862f, 20.993f, 16.862f)
                        curveTo(20.606f, 16.862f, 20.293f, 17.176f, 20.293f, 17.563f)
                        verticalLineTo(19.263f)
                        curveTo(20.293f, 19.594f, 20.024f, 19.862f, 19.693f, 19.862f)
                        horizontalLineTo(4.293f)
                        curveTo(3.962f, 19.862f, 3.693f, 19.594f, 3.693f, 19.263f)
                        verticalLineTo(17.563f)
                        close()
                    }
                }
            }
        }.build()
        return _download!!
    }

/**
 * Cache slot, written only by the getter above.
 */
private var _download: ImageVector? = null
