/*
 * Defines an up-and-down chevron pair on COUIIcons.Basic. It is built lazily on first read and
 * cached in the private _arrowUpDown field, so later reads reuse one ImageVector. The two strokes
 * are separate paths with identical 1.4-unit round-capped styling, and they mirror each other
 * about y = 12.
 */
package io.github.dortalor.coui.kmp.icon.basic

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.Basic.ArrowUpDown: ImageVector
    get() {
        if (_arrowUpDown != null) {
            return _arrowUpDown!!
        }
        // The 14x24 viewport equals the dp size. Both chevrons span x 4.199 to 13.199, centred
        // near 8.7 rather than 7. autoMirror therefore moves them to centre near 5.3 in
        // right-to-left layouts.
        _arrowUpDown = ImageVector.Builder(
            name = "ArrowUpDown",
            defaultWidth = 14.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 14.0f, viewportHeight = 24.0f,
            autoMirror = true
        ).apply {
            path(
                fill = null,
                fillAlpha = 1.0f,
                stroke = SolidColor(Color.Black),
                strokeAlpha = 1.0f,
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // The upper chevron points up: from (4.199,10) to an apex near y = 5.19, rounded
                // by the curve, then down to (13.199,10).
                moveTo(4.199f, 10.0f)
                lineTo(8.328f, 5.413f)
                curveTo(8.526f, 5.192f, 8.872f, 5.192f, 9.071f, 5.413f)
                lineTo(13.199f, 10.0f)
            }

            path(
                fill = null,
                fillAlpha = 1.0f,
                stroke = SolidColor(Color.Black),
                strokeAlpha = 1.0f,
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // The lower chevron repeats the upper one reflected about y = 12, with its apex
                // near y = 18.81.
                moveTo(13.199f, 14.0f)
                lineTo(9.071f, 18.587f)
                curveTo(8.872f, 18.808f, 8.526f, 18.808f, 8.328f, 18.587f)
                lineTo(4.199f, 14.0f)
            }
        }.build()

        return _arrowUpDown!!
    }

@Suppress("ObjectPropertyName")
private var _arrowUpDown: ImageVector? = null
