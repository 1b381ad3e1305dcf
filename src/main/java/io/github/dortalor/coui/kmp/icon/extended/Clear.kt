/*
 * Builds a two-layer icon as a COUIIcons extension and caches it. A faint filled quadrilateral is
 * added first and a stroked outline second; since paths draw in the order they are added, the
 * outline lies on top. The first read builds and stores the vector, and later reads return it.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Clear: ImageVector
    get() {
        if (_clear != null) {
            return _clear!!
        }
        _clear = ImageVector.Builder(
            name = "Clear",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
            autoMirror = true,
        ).apply {
            // fillAlpha 0.0889 draws the black fill at under 9% opacity, so it shows only as a
            // light tint beneath the stroke.
            path(
                fill = SolidColor(Color.Black),
                fillAlpha = 0.0889f,
            ) {
                moveTo(6.869f, 10.566f)
                lineTo(15.346f, 2.328f)
                lineTo(22.27f, 9.73f)
                lineTo(14.032f, 18.207f)
                // The explicit line back to the start point leaves close() with a zero-length
                // closing segment.
                lineTo(6.869f, 10.566f)
                close()
            }
            path(
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            ) {
                // Round joins smooth each corner where the straight edges meet the short rounding
                // curves of this outline.
                moveTo(21.388f, 22.349f)
                horizontalLineTo(6.781f)
                curveTo(6.39f, 22.349f, 6.016f, 22.191f, 5.744f, 21.912f)
                lineTo(1.839f, 17.906f)
                curveTo(1.293f, 17.346f, 1.29f, 16.454f, 1.832f, 15.891f)
                lineTo(14.49f, 2.731f)
                curveTo(15.058f, 2.139f, 16.004f, 2.138f, 16.574f, 2.727f)
                lineTo(22.175f, 8.514f)
                curveTo(22.716f, 9.074f, 22.719f, 9.962f, 22.18f, 10.524f)
                lineTo(10.844f, 22.349f)
                // This moveTo starts a separate open stroke from (14.358, 18.596) to (6.782,
                // 10.765). It runs close to the fill's edge from (14.032, 18.207) to (6.869,
                // 10.566).
                moveTo(14.358f, 18.596f)
                lineTo(6.782f, 10.765f)
            }
        }.build()
        return _clear!!
    }

private var _clear: ImageVector? = null
