/*
 * Provides a 24 dp icon on COUIIcons, built on first read and then returned from a file-private
 * field. The vector holds two separate black NonZero paths with the same construction: a
 * horizontal bar interrupted by a ring. In each path the ring's hollow comes from an inner circle
 * wound opposite to the outer outline.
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
 * The first read builds and stores the vector, and every later read returns that same instance.
 */
public val COUIIcons.Tune: ImageVector
    get() {
        if (_tune != null) {
            return _tune!!
        }
        _tune = Builder(name = "Tune", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // The first path is a 1.4-unit-thick bar from x 1.301 to 22.701, centred on y 17. It
            // is broken by a ring of outer radius 3.7 around (9.001, 17.0), and the ring's outline
            // meets the bar at x 5.368 and x 12.634.
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = NonZero) {
                moveTo(9.001f, 13.3f)
                curveTo(10.805f, 13.3f, 12.307f, 14.591f, 12.634f, 16.3f)
                horizontalLineTo(22.001f)
                curveTo(22.388f, 16.3f, 22.701f, 16.614f, 22.701f, 17.0f)
                curveTo(22.701f, 17.386f, 22.387f, 17.7f, 22.001f, 17.7f)
                horizontalLineTo(12.634f)
                curveTo(12.306f, 19.409f, 10.805f, 20.7f, 9.001f, 20.7f)
                curveTo(7.197f, 20.7f, 5.696f, 19.409f, 5.368f, 17.7f)
                horizontalLineTo(2.001f)
                curveTo(1.614f, 17.7f, 1.301f, 17.386f, 1.301f, 17.0f)
                curveTo(1.301f, 16.613f, 1.614f, 16.3f, 2.001f, 16.3f)
                horizontalLineTo(5.367f)
                curveTo(5.694f, 14.591f, 7.197f, 13.3f, 9.001f, 13.3f)
                close()
                // The inner circle has radius 2.3. It starts at its top and heads left, which is
                // counterclockwise on screen, while the outer outline runs clockwise (from the top
                // toward the right). NonZero therefore leaves a hollow ring 3.7 − 2.3 = 1.4 units
                // wide.
                moveTo(9.001f, 14.7f)
                curveTo(7.731f, 14.7f, 6.701f, 15.73f, 6.701f, 17.0f)
                curveTo(6.701f, 18.27f, 7.731f, 19.3f, 9.001f, 19.3f)
                curveTo(10.271f, 19.3f, 11.301f, 18.27f, 11.301f, 17.0f)
                curveTo(11.301f, 15.73f, 10.271f, 14.7f, 9.001f, 14.7f)
                close()
            }
            // The second path repeats the first one level up: a bar centred on y 7.0 and a ring
            // around (15.001, 7.0), with the inner circle again wound opposite to cut the opening.
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = NonZero) {
                moveTo(15.001f, 3.3f)
                curveTo(16.805f, 3.3f, 18.306f, 4.591f, 18.634f, 6.3f)
                horizontalLineTo(22.001f)
                curveTo(22.388f, 6.3f, 22.701f, 6.613f, 22.701f, 7.0f)
                curveTo(22.701f, 7.386f, 22.387f, 7.7f, 22.001f, 7.7f)
                horizontalLineTo(18.634f)
                curveTo(18.306f, 9.409f, 16.805f, 10.7f, 15.001f, 10.7f)
                curveTo(13.197f, 10.7f, 11.696f, 9.409f, 11.368f, 7.7f)
                horizontalLineTo(2.001f)
                curveTo(1.614f, 7.7f, 1.301f, 7.387f, 1.301f, 7.0f)
                curveTo(1.301f, 6.613f, 1.614f, 6.3f, 2.001f, 6.3f)
                horizontalLineTo(11.367f)
                curveTo(11.694f, 4.591f, 13.197f, 3.3f, 15.001f, 3.3f)
                close()
                moveTo(15.001f, 4.7f)
                curveTo(13.731f, 4.7f, 12.701f, 5.73f, 12.701f, 7.0f)
                curveTo(12.701f, 8.27f, 13.731f, 9.3f, 15.001f, 9.3f)
                curveTo(16.271f, 9.3f, 17.301f, 8.27f, 17.301f, 7.0f)
                curveTo(17.301f, 5.73f, 16.271f, 4.7f, 15.001f, 4.7f)
                close()
            }
        }
        .build()
        // Assigned just above, so the assertion holds.
        return _tune!!
    }

/**
 * Cache for the getter, null until the first read.
 */
private var _tune: ImageVector? = null
