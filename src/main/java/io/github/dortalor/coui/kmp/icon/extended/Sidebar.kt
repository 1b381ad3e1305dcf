/*
 * Builds the Sidebar icon on first access and caches it. The getter returns the stored ImageVector
 * when one exists. Otherwise it draws one even-odd filled path on a 24-unit viewport, stores it
 * and returns it. The default size is 24dp, so one path unit equals one dp.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Sidebar: ImageVector
    get() {
        if (_sidebar != null) {
            return _sidebar!!
        }
        _sidebar = ImageVector.Builder(
            name = "Sidebar",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            // Even-odd filling turns the two inner rectangles into holes inside the outer rounded
            // rectangle. This leaves a 1.4-unit frame (1.301 to 2.701) and a 1.4-unit divider
            // between x 9.301 and 10.701. The three bars lie inside the left hole, so they are
            // covered three times and are filled again.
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
                moveTo(3.301f, 20.701f)
                curveTo(2.196f, 20.701f, 1.301f, 19.805f, 1.301f, 18.701f)
                verticalLineTo(5.301f)
                curveTo(1.301f, 4.196f, 2.196f, 3.301f, 3.301f, 3.301f)
                horizontalLineTo(20.701f)
                curveTo(21.805f, 3.301f, 22.701f, 4.196f, 22.701f, 5.301f)
                verticalLineTo(18.701f)
                curveTo(22.701f, 19.805f, 21.805f, 20.701f, 20.701f, 20.701f)
                // The bottom edge back to x 3.301 is split into collinear steps through 10.002,
                // 10.001 and 10.0. They add no area, so the outline matches one straight segment.
                lineTo(10.002f, 20.701f)
                horizontalLineTo(10.001f)
                horizontalLineTo(10.0f)
                horizontalLineTo(3.301f)
                close()
                // Right pane hole, x 10.701 to 21.301 and y 4.701 to 19.301. Only its two outer
                // corners are rounded, with radius 0.6 (20.701 to 21.301); the edge at x 10.701
                // stays straight.
                moveTo(20.701f, 19.301f)
                horizontalLineTo(10.701f)
                lineTo(10.701f, 4.701f)
                lineTo(20.701f, 4.701f)
                curveTo(21.032f, 4.701f, 21.301f, 4.969f, 21.301f, 5.301f)
                verticalLineTo(18.701f)
                curveTo(21.301f, 19.032f, 21.032f, 19.301f, 20.701f, 19.301f)
                close()
                // Left pane hole, x 2.701 to 9.301. It is rounded only on the corners that face
                // the frame.
                moveTo(3.301f, 4.701f)
                lineTo(9.301f, 4.701f)
                lineTo(9.301f, 19.301f)
                horizontalLineTo(3.301f)
                curveTo(2.969f, 19.301f, 2.701f, 19.032f, 2.701f, 18.701f)
                lineTo(2.701f, 5.301f)
                curveTo(2.701f, 4.969f, 2.969f, 4.701f, 3.301f, 4.701f)
                close()
                // First of three pill bars, each 3.3 wide (4.351 to 7.651) and 1.3 high. Their
                // tops step down by 2.5: 6.851, 9.351 and 11.851. The second bar starts from its
                // left midpoint instead of a top corner, which traces the same shape.
                moveTo(5.001f, 6.851f)
                curveTo(4.642f, 6.851f, 4.351f, 7.142f, 4.351f, 7.501f)
                curveTo(4.351f, 7.86f, 4.642f, 8.151f, 5.001f, 8.151f)
                horizontalLineTo(7.001f)
                curveTo(7.36f, 8.151f, 7.651f, 7.86f, 7.651f, 7.501f)
                curveTo(7.651f, 7.142f, 7.36f, 6.851f, 7.001f, 6.851f)
                horizontalLineTo(5.001f)
                close()
                moveTo(4.351f, 10.001f)
                curveTo(4.351f, 9.642f, 4.642f, 9.351f, 5.001f, 9.351f)
                horizontalLineTo(7.001f)
                curveTo(7.36f, 9.351f, 7.651f, 9.642f, 7.651f, 10.001f)
                curveTo(7.651f, 10.36f, 7.36f, 10.651f, 7.001f, 10.651f)
                horizontalLineTo(5.001f)
                curveTo(4.642f, 10.651f, 4.351f, 10.36f, 4.351f, 10.001f)
                close()
                moveTo(5.001f, 11.851f)
                curveTo(4.642f, 11.851f, 4.351f, 12.142f, 4.351f, 12.501f)
                curveTo(4.351f, 12.86f, 4.642f, 13.151f, 5.001f, 13.151f)
                horizontalLineTo(7.001f)
                curveTo(7.36f, 13.151f, 7.651f, 12.86f, 7.651f, 12.501f)
                curveTo(7.651f, 12.142f, 7.36f, 11.851f, 7.001f, 11.851f)
                horizontalLineTo(5.001f)
                close()
            }
        }.build()
        return _sidebar!!
    }

@Suppress("ObjectPropertyName")
private var _sidebar: ImageVector? = null
