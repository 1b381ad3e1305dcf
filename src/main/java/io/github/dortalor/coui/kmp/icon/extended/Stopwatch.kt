/*
 * Builds the Stopwatch icon on first access and caches it. It is one even-odd filled path with
 * five parts: a top pill, a ring made of two concentric circles, a tapered hand and a small
 * diagonal capsule. The getter returns the stored ImageVector if present, and otherwise builds it,
 * stores it and returns it.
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

public val COUIIcons.Stopwatch: ImageVector
    get() {
        if (_stopwatch != null) {
            return _stopwatch!!
        }
        _stopwatch = ImageVector.Builder(
            name = "Stopwatch",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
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
                // Pill 4.4 wide and 1.4 high (x 9.799 to 14.199, y 0.925 to 2.325), with
                // semicircular ends of radius 0.7.
                moveTo(10.499f, 0.925f)
                curveTo(10.113f, 0.925f, 9.799f, 1.238f, 9.799f, 1.625f)
                curveTo(9.799f, 2.012f, 10.113f, 2.325f, 10.499f, 2.325f)
                horizontalLineTo(13.499f)
                curveTo(13.886f, 2.325f, 14.199f, 2.012f, 14.199f, 1.625f)
                curveTo(14.199f, 1.238f, 13.886f, 0.925f, 13.499f, 0.925f)
                horizontalLineTo(10.499f)
                close()
                // Inner circle of radius 8.55 around (12, 13.125). Together with the 9.95-radius
                // circle that follows, it leaves a 1.4-unit ring once even-odd filling removes the
                // inner disc.
                moveTo(3.45f, 13.125f)
                curveTo(3.45f, 8.403f, 7.278f, 4.575f, 12.0f, 4.575f)
                curveTo(16.722f, 4.575f, 20.55f, 8.403f, 20.55f, 13.125f)
                curveTo(20.55f, 17.847f, 16.722f, 21.675f, 12.0f, 21.675f)
                curveTo(7.278f, 21.675f, 3.45f, 17.847f, 3.45f, 13.125f)
                close()
                moveTo(12.0f, 3.175f)
                curveTo(6.505f, 3.175f, 2.05f, 7.63f, 2.05f, 13.125f)
                curveTo(2.05f, 18.62f, 6.505f, 23.075f, 12.0f, 23.075f)
                curveTo(17.495f, 23.075f, 21.95f, 18.62f, 21.95f, 13.125f)
                curveTo(21.95f, 7.63f, 17.495f, 3.175f, 12.0f, 3.175f)
                close()
                // The hand narrows from about 1.78 wide at its rounded base (11.109 to 12.89) to
                // about 1.28 at its rounded top near y 6.478. It lies inside both circles, so it
                // is counted three times and is filled.
                moveTo(11.36f, 7.095f)
                curveTo(11.373f, 6.751f, 11.655f, 6.478f, 11.999f, 6.478f)
                curveTo(12.344f, 6.478f, 12.626f, 6.751f, 12.639f, 7.095f)
                lineTo(12.89f, 13.76f)
                curveTo(12.909f, 14.265f, 12.505f, 14.685f, 12.0f, 14.685f)
                curveTo(11.494f, 14.685f, 11.09f, 14.265f, 11.109f, 13.76f)
                lineTo(11.36f, 7.095f)
                close()
                // Capsule set on a diagonal, centred near (20.2, 4.9). That centre is about 11.6
                // from the dial centre, beyond the 9.95 outer radius, so the capsule does not
                // touch the ring.
                moveTo(20.421f, 4.112f)
                curveTo(20.148f, 3.839f, 19.705f, 3.839f, 19.432f, 4.112f)
                curveTo(19.158f, 4.386f, 19.158f, 4.829f, 19.432f, 5.102f)
                lineTo(20.022f, 5.693f)
                curveTo(20.295f, 5.966f, 20.739f, 5.966f, 21.012f, 5.693f)
                curveTo(21.285f, 5.419f, 21.285f, 4.976f, 21.012f, 4.703f)
                lineTo(20.421f, 4.112f)
                close()
            }
        }.build()
        return _stopwatch!!
    }

@Suppress("ObjectPropertyName")
private var _stopwatch: ImageVector? = null
