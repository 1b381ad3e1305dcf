/*
 * Defines a vertical three-dot icon on COUIIcons.Basic as a filled shape, built once on first read
 * and cached in the private _more field. autoMirror is left at the builder default, which does not
 * mirror.
 */
package io.github.dortalor.coui.kmp.icon.basic

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.DefaultStrokeLineCap
import androidx.compose.ui.graphics.vector.DefaultStrokeLineJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.Basic.More: ImageVector
    get() {
        if (_more != null) {
            return _more!!
        }
        _more = ImageVector.Builder(
            name = "More",
            defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f,
        ).apply {
            // The path is filled with no stroke, so the stroke width, cap and join settings have
            // no visible effect.
            path(
                fill = SolidColor(Color.Black),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 1.0f,
                strokeLineCap = DefaultStrokeLineCap,
                strokeLineJoin = DefaultStrokeLineJoin,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                // Each dot starts at its top point, then two half-circle arcs of radius 1.75 go
                // 3.5 down and 3.5 back up, closing a full circle. For the first dot, cy = 4.875
                // gives a start at y = 3.125.
                val cy = 4.875f
                moveTo(12f, cy - 1.75f)
                arcToRelative(1.75f, 1.75f, 0f, true, true, 0f, 3.5f)
                arcToRelative(1.75f, 1.75f, 0f, true, true, 0f, -3.5f)
                close()

                // The middle and bottom dots use centres 12 and 19.125, so all three sit 7.125
                // apart on x = 12.
                moveTo(12f, 12f - 1.75f)
                arcToRelative(1.75f, 1.75f, 0f, true, true, 0f, 3.5f)
                arcToRelative(1.75f, 1.75f, 0f, true, true, 0f, -3.5f)
                close()

                moveTo(12f, 19.125f - 1.75f)
                arcToRelative(1.75f, 1.75f, 0f, true, true, 0f, 3.5f)
                arcToRelative(1.75f, 1.75f, 0f, true, true, 0f, -3.5f)
                close()
            }
        }.build()

        return _more!!
    }

@Suppress("ObjectPropertyName")
private var _more: ImageVector? = null
