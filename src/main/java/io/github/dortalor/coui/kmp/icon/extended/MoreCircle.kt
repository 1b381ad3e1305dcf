/*
 * Supplies a 24 by 24 dp icon on a 1194-unit viewport as a COUIIcons extension property, built
 * once and then served from a file-private cache. One black path inside a y-mirroring group draws
 * a ring with three dots in a row at its centre. The ring comes from two circles traced in
 * opposite directions under the nonzero rule, so the area inside the inner circle is left empty.
 * The dots run in the same direction as the outer circle, so they are filled again inside that
 * empty area.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.EmptyPath
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.MoreCircle: ImageVector
    get() {
        // Returns the stored instance when present; the builder runs only on the first read.
        if (_moreCircle != null) {
            return _moreCircle!!
        }
        // In the group below, y is scaled by -1 and shifted by 1194, so a drawn y maps to 1194
        // minus y. The ring centre at 596.3 therefore shows at 597.7, nearly unchanged because the
        // shapes are almost symmetric. EmptyPath means no clipping.
        _moreCircle = Builder(
            name = "MoreCircle", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 1194.0f, viewportHeight = 1194.0f
        ).apply {
            // Flips the glyph vertically within the viewport
            group(
                scaleY = -1.0f,
                translationY = 1194.0f,
                clipPathData = EmptyPath
            ) {
                // stroke is null, so only the opaque black fill is painted and the stroke settings
                // have no effect.
                path(
                    fill = SolidColor(Color(0xFF000000)),
                    fillAlpha = 1.0f,
                    stroke = null,
                    strokeAlpha = 1.0f,
                    strokeLineWidth = 0.0f,
                    strokeLineCap = Butt,
                    strokeLineJoin = Miter,
                    strokeLineMiter = 4.0f,
                    pathFillType = NonZero
                ) {
                    // Outer circle, about 497.5 units in radius around 597, spanning 99.5 to
                    // 1094.5 and built from twelve quadratic segments.
                    moveTo(1094.5f, 596.3f)
                    quadTo(1094.5f, 731.5f, 1027.5f, 846.0f)
                    quadTo(960.5f, 960.5f, 846.7f, 1027.5f)
                    quadTo(732.9f, 1094.5f, 597.7f, 1094.5f)
                    quadTo(462.5f, 1094.5f, 348.0f, 1027.5f)
                    quadTo(233.5f, 960.5f, 166.5f, 846.0f)
                    quadTo(99.5f, 731.5f, 99.5f, 596.3f)
                    quadTo(99.5f, 461.1f, 166.5f, 347.3f)
                    quadTo(233.5f, 233.5f, 348.0f, 166.5f)
                    quadTo(462.5f, 99.5f, 597.7f, 99.5f)
                    quadTo(732.9f, 99.5f, 846.7f, 166.5f)
                    quadTo(960.5f, 233.5f, 1027.5f, 347.3f)
                    quadTo(1094.5f, 461.1f, 1094.5f, 596.3f)
                    close()
                    // Inner circle, about 437.5 in radius and spanning 159.5 to 1035.5, traced the
                    // other way round so that only the band between the circles, 59 units wide,
                    // fills.
                    moveTo(159.5f, 596.5f)
                    quadTo(159.5f, 715.9f, 218.5f, 816.2f)
                    quadTo(277.5f, 916.5f, 378.0f, 975.5f)
                    quadTo(478.5f, 1034.5f, 598.0f, 1034.5f)
                    quadTo(716.5f, 1034.5f, 816.8f, 975.7f)
                    quadTo(917.2f, 916.8f, 976.3f, 816.2f)
                    quadTo(1035.5f, 715.5f, 1035.5f, 596.5f)
                    quadTo(1035.5f, 477.5f, 976.3f, 376.8f)
                    quadTo(917.2f, 276.2f, 816.8f, 217.3f)
                    quadTo(716.5f, 158.5f, 598.0f, 158.5f)
                    quadTo(478.5f, 158.5f, 378.0f, 217.5f)
                    quadTo(277.5f, 276.5f, 218.5f, 376.8f)
                    quadTo(159.5f, 477.1f, 159.5f, 596.5f)
                    close()
                    // Left dot, centred near x 387 with a radius of about 41.5, spanning x 345.5
                    // to 428.5.
                    moveTo(428.5f, 596.2f)
                    quadTo(428.5f, 613.5f, 416.3f, 626.0f)
                    quadTo(404.1f, 638.5f, 387.3f, 638.5f)
                    quadTo(370.5f, 638.5f, 358.0f, 626.2f)
                    quadTo(345.5f, 614.0f, 345.5f, 596.4f)
                    quadTo(345.5f, 579.5f, 358.0f, 567.5f)
                    quadTo(370.5f, 555.5f, 387.5f, 555.5f)
                    quadTo(404.5f, 555.5f, 416.5f, 567.6f)
                    quadTo(428.5f, 579.6f, 428.5f, 596.2f)
                    close()
                    // Centre dot, near x 597; the dots are 210 units apart, centre to centre.
                    moveTo(638.5f, 596.2f)
                    quadTo(638.5f, 613.5f, 626.3f, 626.0f)
                    quadTo(614.1f, 638.5f, 597.3f, 638.5f)
                    quadTo(580.5f, 638.5f, 568.0f, 626.2f)
                    quadTo(555.5f, 614.0f, 555.5f, 596.4f)
                    quadTo(555.5f, 579.5f, 568.0f, 567.5f)
                    quadTo(580.5f, 555.5f, 597.5f, 555.5f)
                    quadTo(614.5f, 555.5f, 626.5f, 567.6f)
                    quadTo(638.5f, 579.6f, 638.5f, 596.2f)
                    close()
                    // Right dot, near x 807, mirroring the left one about the centre dot.
                    moveTo(848.5f, 596.2f)
                    quadTo(848.5f, 613.5f, 836.4f, 626.0f)
                    quadTo(824.4f, 638.5f, 807.8f, 638.5f)
                    quadTo(790.5f, 638.5f, 778.0f, 626.0f)
                    quadTo(765.5f, 613.5f, 765.5f, 596.5f)
                    quadTo(765.5f, 579.5f, 777.6f, 567.5f)
                    quadTo(789.7f, 555.5f, 807.1f, 555.5f)
                    quadTo(824.5f, 555.5f, 836.5f, 567.6f)
                    quadTo(848.5f, 579.6f, 848.5f, 596.2f)
                    close()
                }
            }
        }.build()

        return _moreCircle!!
    }

/**
 * Holds the built icon once created; only the getter above assigns it.
 */
private var _moreCircle: ImageVector? = null
