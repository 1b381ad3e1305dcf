/*
 * Defines a right-pointing chevron icon as an extension property on COUIIcons.Basic. The vector is
 * built once on first read, and later reads return the same instance from the private _arrowRight
 * field.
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

val COUIIcons.Basic.ArrowRight: ImageVector
    get() {
        if (_arrowRight != null) {
            return _arrowRight!!
        }
        // The viewport matches the 12x24 dp size, so one path unit is one dp. autoMirror flips the
        // chevron horizontally in right-to-left layouts.
        _arrowRight = ImageVector.Builder(
            name = "ArrowRight",
            defaultWidth = 12.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 12.0f, viewportHeight = 24.0f,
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
                // The open stroke runs from (5,6) down to a tip near (10.8,12) and back to (5,18).
                // The curve rounds the tip instead of leaving a sharp corner.
                moveTo(5.0f, 6.0f)
                lineTo(10.646f, 11.646f)
                curveTo(10.842f, 11.842f, 10.842f, 12.158f, 10.646f, 12.354f)
                lineTo(5.0f, 18.0f)
            }
        }.build()

        return _arrowRight!!
    }

@Suppress("ObjectPropertyName")
private var _arrowRight: ImageVector? = null
