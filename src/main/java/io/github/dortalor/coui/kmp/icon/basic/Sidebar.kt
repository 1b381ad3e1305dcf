/*
 * Defines a sidebar icon on COUIIcons.Basic: a rounded frame split by a vertical divider, built on
 * first read and cached in the private _sidebar field. Both strokes sit in one group, so a single
 * translation places them.
 */
package io.github.dortalor.coui.kmp.icon.basic

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.EmptyPath
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.Basic.Sidebar: ImageVector
    get() {
        if (_sidebar != null) {
            return _sidebar!!
        }
        _sidebar = ImageVector.Builder(
            name = "Sidebar",
            defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f,
            autoMirror = false
        ).apply {
            // The paths use offset coordinates; shift them into the viewport.
            group(
                name = "",
                translationX = -12.0f,
                translationY = -14.0f,
                clipPathData = EmptyPath
            ) {
                // The rounded rectangle spans x 14 to 34 and y 18 to 34 with corner radius 1.3.
                // The group shift maps it to x 2 to 22 and y 4 to 20, leaving 2 units left and
                // right and 4 above and below. The 135 rotation on two arcs changes nothing
                // because both radii are equal.
                addPath(
                    pathData = addPathNodes("M14,32.7L14,19.3A1.3,1.3 0,0 1,15.3 18L32.7,18A1.3,1.3 0,0 1,34 19.3L34,32.7A1.3,1.3 135,0 1,32.7 34L15.3,34A1.3,1.3 135,0 1,14 32.7z"),
                    stroke = SolidColor(Color.Black),
                    strokeLineWidth = 1.4f,
                    strokeLineCap = StrokeCap.Round,
                    strokeLineJoin = StrokeJoin.Round
                )

                // The divider sits at x = 22, which lands at x = 10 after the shift. It runs from
                // y 34 to 18, meeting the frame's top and bottom edges.
                addPath(
                    pathData = addPathNodes("M22,34L22,18"),
                    stroke = SolidColor(Color.Black),
                    strokeLineWidth = 1.4f,
                    strokeLineCap = StrokeCap.Round,
                    strokeLineJoin = StrokeJoin.Round
                )
            }
        }.build()

        return _sidebar!!
    }

@Suppress("ObjectPropertyName")
private var _sidebar: ImageVector? = null
