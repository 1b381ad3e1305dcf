/*
 * Builds a stroked cross as a COUIIcons extension and caches it; the first read builds the vector
 * and later reads return the stored instance.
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

public val COUIIcons.Close: ImageVector
    get() {
        if (_close != null) {
            return _close!!
        }
        _close = ImageVector.Builder(
            name = "Close",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            path(
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Miter,
            ) {
                // The two moveTo calls make two separate straight strokes, (20,4) to (4,20) and
                // (20,20) to (4,4), which cross at (12,12). autoMirror is not set, so the icon is
                // not flipped in right-to-left layouts.
                moveTo(20.0f, 4.0f)
                lineTo(4.0f, 20.0f)
                moveTo(20.0f, 20.0f)
                lineTo(4.0f, 4.0f)
            }
        }.build()
        return _close!!
    }

private var _close: ImageVector? = null
