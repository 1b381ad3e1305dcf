/*
 * Builds and caches a vector, returned by COUIIcons.Edit, of an open rounded square with a
 * diagonal stroke running into the gap at its top right. Its 72-unit viewport is drawn at 24dp, so
 * each unit is a third of a dp and the 4-unit stroke shows about 1.33dp wide.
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

public val COUIIcons.Edit: ImageVector
    get() {
        if (_edit != null) {
            return _edit!!
        }
        // autoMirror keeps its default here, so this drawing is not flipped in right-to-left
        // layouts.
        _edit = Builder(name = "Edit", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 72.0f, viewportHeight = 72.0f).apply {
            // Stroked and left open: the outline stops at (56, 30), leaving a gap back to the
            // start at (42, 15). The moveTo then begins a separate segment from (29, 42) to (56,
            // 15).
            path(stroke = SolidColor(Color.Black),
                    strokeLineWidth = 4.0f, strokeLineCap = Butt, strokeLineJoin = Miter,
                    strokeLineMiter = 4.0f, pathFillType = NonZero) {
                moveTo(42.0f, 15.0f)
                lineTo(18.0f, 15.0f)
                // The corners round with radius 2; the 0.895 offset leaves control points 1.105
                // from each end, about 0.552 of the radius.
                curveTo(16.895f, 15.0f, 16.0f, 15.895f, 16.0f, 17.0f)
                lineTo(16.0f, 55.0f)
                curveTo(16.0f, 56.105f, 16.895f, 57.0f, 18.0f, 57.0f)
                lineTo(54.0f, 57.0f)
                curveTo(55.105f, 57.0f, 56.0f, 56.105f, 56.0f, 55.0f)
                lineTo(56.0f, 30.0f)
                moveTo(29.0f, 42.0f)
                lineTo(56.0f, 15.0f)
            }
            // A filled 1x1-unit square whose right edge lies on the stroke's start point (42, 15).
            path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                            4.0f, pathFillType = NonZero) {
                moveTo(42.0f, 14.5f)
                lineTo(42.0f, 15.5f)
                lineTo(41.0f, 15.5f)
                lineTo(41.0f, 14.5f)
                close()
            }
        }.build()
        return _edit!!
    }

private var _edit: ImageVector? = null
