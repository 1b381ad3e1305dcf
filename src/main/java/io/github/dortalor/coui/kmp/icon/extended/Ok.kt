/*
 * Builds and caches a check-mark icon as a COUIIcons property, created once into the file-private
 * _ok and returned from it on later reads. Unlike the filled icons, it is a stroked polyline with
 * no fill.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Ok: ImageVector
    get() {
        if (_ok != null) {
            return _ok!!
        }
        _ok = Builder(name = "Ok", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp, viewportWidth
                = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = null, stroke = SolidColor(Color(0xFF000000)), strokeLineWidth = 1.4f,
                    strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round, strokeLineMiter = 4.0f,
                    pathFillType = NonZero) {
                // Both segments run at 45 degrees. The first moves +7.354 in x and in y, and the
                // second moves +13.646 in x and −13.646 in y, so they meet at a right angle at
                // (8.854, 18.823). Because the cap and join are round, the miter limit has no
                // effect.
                moveTo(1.5f, 11.469f)
                lineTo(8.854f, 18.823f)
                lineTo(22.5f, 5.177f)
            }
        }
        .build()
        return _ok!!
    }

private var _ok: ImageVector? = null
