/*
 * Supplies a vertical three-dot glyph as a vector image on COUIIcons that is built on first use
 * and then cached. The first read of the property runs the builder and stores the finished
 * ImageVector in a file-private variable. Every later read returns that stored instance without
 * building it again. The drawing is three filled circles of radius 1.75, stacked on the centre
 * line x = 12 of a 24 by 24 viewport and shown at 24 dp.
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

public val COUIIcons.More: ImageVector
    get() {
        // A non-null cache means the image is already built, so this read returns it without
        // building new paths. The !! is needed because Kotlin does not smart-cast a mutable
        // top-level property after a null check.
        if (_more != null) {
            return _more!!
        }
        _more = Builder(name = "More", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // Each dot is its own path of four cubic quarter-arcs. This first one is the middle
            // dot, centred at (12, 12) and spanning 10.25 to 13.75 on both axes.
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = NonZero) {
                moveTo(12.0f, 13.75f)
                curveTo(12.967f, 13.75f, 13.75f, 12.966f, 13.75f, 12.0f)
                curveTo(13.75f, 11.033f, 12.967f, 10.25f, 12.0f, 10.25f)
                curveTo(11.033f, 10.25f, 10.25f, 11.033f, 10.25f, 12.0f)
                curveTo(10.25f, 12.966f, 11.033f, 13.75f, 12.0f, 13.75f)
                close()
            }
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = NonZero) {
                // The top dot is centred at y = 4.875, which is 7.125 above the middle dot. The
                // bottom dot at y = 19.125 sits the same 7.125 below, so the column is symmetric
                // about y = 12.
                moveTo(12.0f, 6.625f)
                curveTo(12.967f, 6.625f, 13.75f, 5.842f, 13.75f, 4.875f)
                curveTo(13.75f, 3.908f, 12.967f, 3.125f, 12.0f, 3.125f)
                curveTo(11.033f, 3.125f, 10.25f, 3.908f, 10.25f, 4.875f)
                curveTo(10.25f, 5.842f, 11.033f, 6.625f, 12.0f, 6.625f)
                close()
            }
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = NonZero) {
                moveTo(12.0f, 20.875f)
                curveTo(12.967f, 20.875f, 13.75f, 20.091f, 13.75f, 19.125f)
                curveTo(13.75f, 18.158f, 12.967f, 17.375f, 12.0f, 17.375f)
                curveTo(11.033f, 17.375f, 10.25f, 18.158f, 10.25f, 19.125f)
                curveTo(10.25f, 20.091f, 11.033f, 20.875f, 12.0f, 20.875f)
                close()
            }
        }
        .build()
        return _more!!
    }

/**
 * Holds the built image and stays null until the getter first runs.
 */
private var _more: ImageVector? = null
