/*
 * Builds a stroked chevron with its tip on the right as a COUIIcons extension and caches it. The
 * first read builds one open path in a 24-unit viewport and stores it; later reads return the
 * stored instance.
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

public val COUIIcons.ChevronForward: ImageVector
    get() {
        if (_chevronForward != null) {
            return _chevronForward!!
        }
        _chevronForward = ImageVector.Builder(
            name = "ChevronForward",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
            autoMirror = true,
        ).apply {
            path(
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Miter,
            ) {
                // Each x equals 24 minus the matching x in ChevronBackward: for example 24 - 13.84
                // = 10.16, and 24 - 7.634 = 16.366 at the tip. This path is therefore that one
                // reflected across x = 12, with the same y values.
                moveTo(10.16f, 5.636f)
                lineTo(16.171f, 11.646f)
                curveTo(16.366f, 11.842f, 16.366f, 12.158f, 16.171f, 12.354f)
                lineTo(10.16f, 18.364f)
            }
        }.build()
        return _chevronForward!!
    }

private var _chevronForward: ImageVector? = null
