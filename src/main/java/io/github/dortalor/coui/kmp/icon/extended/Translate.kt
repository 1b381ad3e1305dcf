/*
 * Defines a 24 dp icon on COUIIcons that is built once and then served from a file-private cache
 * field. The getter returns the cached vector if there is one; otherwise it builds a single black
 * NonZero path of four closed contours, stores it and returns it. The viewport and the default
 * size are both 24, so one path unit equals one dp.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

/**
 * Only the first read pays for building the path; later reads return the stored instance.
 */
public val COUIIcons.Translate: ImageVector
    get() {
        if (_translate != null) {
            return _translate!!
        }
        // With equal viewport and default sizes, coordinates map to dp one to one. For example, x
        // 21.084 lies 21.084 dp from the left at default size.
        _translate = Builder(name = "Translate", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = NonZero) {
                // The first contour is a small loop of ten cubic segments around (7.0, 4.5). It
                // starts and ends at (5.959, 4.5), so close() adds no visible edge.
                moveTo(5.959f, 4.5f)
                curveTo(5.959f, 4.294f, 6.02f, 4.093f, 6.135f, 3.922f)
                curveTo(6.249f, 3.75f, 6.412f, 3.617f, 6.602f, 3.538f)
                curveTo(6.792f, 3.459f, 7.002f, 3.438f, 7.204f, 3.479f)
                curveTo(7.406f, 3.519f, 7.592f, 3.618f, 7.737f, 3.764f)
                curveTo(7.883f, 3.909f, 7.982f, 4.095f, 8.022f, 4.297f)
                curveTo(8.063f, 4.499f, 8.042f, 4.709f, 7.963f, 4.899f)
                curveTo(7.884f, 5.089f, 7.751f, 5.252f, 7.579f, 5.366f)
                curveTo(7.408f, 5.481f, 7.207f, 5.542f, 7.001f, 5.542f)
                curveTo(6.725f, 5.542f, 6.46f, 5.432f, 6.264f, 5.237f)
                curveTo(6.069f, 5.041f, 5.959f, 4.777f, 5.959f, 4.5f)
                close()
                // The second contour is straight-edged. It is traced right to left along its
                // bottom at y 17.635, then up and back down, which is clockwise in the y-down
                // viewport.
                moveTo(21.084f, 17.635f)
                horizontalLineTo(19.134f)
                lineTo(18.624f, 16.097f)
                horizontalLineTo(15.695f)
                lineTo(15.195f, 17.635f)
                horizontalLineTo(13.343f)
                lineTo(16.251f, 9.575f)
                horizontalLineTo(18.167f)
                lineTo(21.084f, 17.635f)
                close()
                // The third contour lies inside the second (x 16.127 to 18.197, y 11.124 to
                // 14.775) and is traced counterclockwise. Under NonZero the opposite windings sum
                // to zero, so this area is cut out as an opening.
                moveTo(18.197f, 14.775f)
                lineTo(17.713f, 13.269f)
                curveTo(17.489f, 12.567f, 17.315f, 11.85f, 17.193f, 11.124f)
                horizontalLineTo(17.167f)
                curveTo(17.026f, 11.848f, 16.846f, 12.564f, 16.627f, 13.269f)
                lineTo(16.127f, 14.775f)
                horizontalLineTo(18.197f)
                close()
                // The fourth contour is a separate outline. Its last two lineTo calls, from
                // (8.539, 20.094) to (16.801, 3.75) and back to the start (15.463, 3.073), form
                // the long diagonal band.
                moveTo(15.463f, 3.073f)
                lineTo(10.281f, 13.323f)
                curveTo(9.385f, 12.981f, 8.553f, 12.491f, 7.819f, 11.874f)
                curveTo(8.662f, 10.761f, 9.298f, 9.505f, 9.695f, 8.167f)
                horizontalLineTo(11.167f)
                verticalLineTo(6.667f)
                horizontalLineTo(2.834f)
                verticalLineTo(8.167f)
                horizontalLineTo(8.127f)
                curveTo(7.809f, 9.088f, 7.359f, 9.959f, 6.792f, 10.752f)
                curveTo(6.435f, 10.252f, 6.178f, 9.689f, 6.034f, 9.092f)
                lineTo(4.574f, 9.435f)
                curveTo(4.791f, 10.349f, 5.207f, 11.204f, 5.794f, 11.939f)
                curveTo(4.85f, 12.917f, 3.72f, 13.694f, 2.469f, 14.225f)
                lineTo(3.048f, 15.609f)
                curveTo(4.471f, 15.005f, 5.759f, 14.123f, 6.837f, 13.014f)
                curveTo(7.662f, 13.712f, 8.595f, 14.271f, 9.601f, 14.669f)
                lineTo(7.201f, 19.416f)
                lineTo(8.539f, 20.094f)
                lineTo(16.801f, 3.75f)
                lineTo(15.463f, 3.073f)
                close()
            }
        }
        .build()
        return _translate!!
    }

/**
 * Holds the built vector and is null until the getter first runs.
 */
private var _translate: ImageVector? = null
