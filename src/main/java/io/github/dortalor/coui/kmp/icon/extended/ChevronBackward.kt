/*
 * Builds a stroked chevron with its tip on the left as a COUIIcons extension and caches it. The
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

public val COUIIcons.ChevronBackward: ImageVector
    get() {
        if (_chevronBackward != null) {
            return _chevronBackward!!
        }
        // autoMirror = true lets the icon flip horizontally in right-to-left layouts. Because
        // viewport and size are both 24, the 1.4 stroke width draws 1.4 dp wide.
        _chevronBackward = ImageVector.Builder(
            name = "ChevronBackward",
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
                moveTo(13.84f, 5.636f)
                lineTo(7.829f, 11.646f)
                // This short curve rounds the tip, bulging from x 7.829 out to 7.634 between y
                // 11.646 and 12.354, instead of meeting in a sharp corner.
                curveTo(7.634f, 11.842f, 7.634f, 12.158f, 7.829f, 12.354f)
                lineTo(13.84f, 18.364f)
            }
        }.build()
        return _chevronBackward!!
    }

private var _chevronBackward: ImageVector? = null
