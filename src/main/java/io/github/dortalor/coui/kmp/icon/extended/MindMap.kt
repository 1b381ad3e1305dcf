/*
 * Supplies a 24 by 24 dp vector icon drawn on a 1203.6-unit square viewport, built on the first
 * read of the COUIIcons extension property and kept in a file-private field for all later reads.
 * Its single black, nonzero-filled path sits inside a group that mirrors the y axis, so the path
 * coordinates are effectively y-up. The path holds a branching outline, in which two outer arms
 * sweep in from the right and curve toward a point on the left where a middle arm and a short stub
 * meet them. It is followed by three round dots stacked in a column on the right, one level with
 * each arm.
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

val COUIIcons.MindMap: ImageVector
    get() {
        // Returns the cached instance once built; the builder below runs only while the field is
        // still null.
        if (_mindMap != null) {
            return _mindMap!!
        }
        // The group below scales y by -1 about the origin and then adds 1203.6, so each drawn y
        // becomes 1203.6 minus y; for example, the arm edge at y 146.8 shows at 1056.8. Without
        // the translation, the whole glyph would land at negative y, outside the viewport.
        // EmptyPath as clip data leaves the group unclipped.
        _mindMap = Builder(
            name = "MindMap", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 1203.6f, viewportHeight = 1203.6f
        ).apply {
            // Flips the glyph vertically within the viewport
            group(
                scaleY = -1.0f,
                translationY = 1203.6f,
                clipPathData = EmptyPath
            ) {
                // Only the fill is painted; with stroke set to null, the stroke width, cap, join
                // and miter settings have no visible effect.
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
                    // First subpath: the branching outline. It starts at the right end of one
                    // outer arm, runs left and curves in toward the middle arm, follows the middle
                    // arm out and back, then traces the other outer arm and the stub. The middle
                    // arm stops at x 779.3, 108 units short of the outer arms at 887.3.
                    moveTo(887.3f, 167.2f)
                    verticalLineTo(185.4f)
                    quadTo(887.3f, 196.8f, 881.3f, 201.3f)
                    quadTo(875.3f, 205.8f, 866.3f, 205.8f)
                    horizontalLineTo(631.3f)
                    quadTo(568.3f, 205.8f, 539.2f, 208.0f)
                    quadTo(510.2f, 210.1f, 486.3f, 218.8f)
                    quadTo(446.3f, 231.8f, 413.3f, 261.8f)
                    quadTo(396.3f, 277.8f, 382.3f, 299.8f)
                    quadTo(368.2f, 321.8f, 343.3f, 367.8f)
                    lineTo(333.3f, 385.8f)
                    // This sloped edge, from 333.3,385.8 to 236.3,565.8, carries the outline from
                    // the outer arm's inner curve onto the middle arm's edge at y 571.8.
                    lineTo(236.3f, 565.8f)
                    quadTo(235.3f, 568.8f, 236.0f, 570.3f)
                    quadTo(236.6f, 571.8f, 239.3f, 571.8f)
                    horizontalLineTo(762.3f)
                    quadTo(769.5f, 571.8f, 774.4f, 577.4f)
                    quadTo(779.3f, 582.9f, 779.3f, 589.9f)
                    verticalLineTo(612.8f)
                    quadTo(779.3f, 619.8f, 774.4f, 625.3f)
                    quadTo(769.5f, 630.8f, 762.3f, 630.8f)
                    horizontalLineTo(241.3f)
                    quadTo(233.3f, 630.8f, 236.3f, 637.8f)
                    lineTo(335.3f, 820.8f)
                    quadTo(363.3f, 872.8f, 378.8f, 897.3f)
                    quadTo(394.3f, 921.8f, 411.0f, 938.5f)
                    quadTo(444.3f, 971.8f, 488.6f, 985.8f)
                    quadTo(511.3f, 993.8f, 539.3f, 995.8f)
                    quadTo(567.3f, 997.8f, 627.3f, 997.8f)
                    horizontalLineTo(867.3f)
                    quadTo(876.3f, 997.8f, 881.8f, 1002.3f)
                    quadTo(887.3f, 1006.8f, 887.3f, 1016.8f)
                    verticalLineTo(1036.8f)
                    quadTo(887.3f, 1047.8f, 881.8f, 1052.3f)
                    quadTo(876.3f, 1056.8f, 867.3f, 1056.8f)
                    horizontalLineTo(661.3f)
                    quadTo(576.3f, 1056.8f, 540.3f, 1054.8f)
                    quadTo(504.3f, 1052.8f, 474.3f, 1043.8f)
                    quadTo(418.3f, 1023.8f, 376.3f, 984.8f)
                    quadTo(354.4f, 964.8f, 334.9f, 934.3f)
                    quadTo(315.3f, 903.8f, 274.3f, 828.8f)
                    // Here the outer edge reaches the stub between x 100.3 and 152.3, the leftmost
                    // part of the shape, which spans the same y range of 571.8 to 630.8 as the
                    // middle arm.
                    lineTo(172.3f, 645.8f)
                    quadTo(167.7f, 636.9f, 163.5f, 633.9f)
                    quadTo(159.3f, 630.8f, 152.3f, 630.8f)
                    horizontalLineTo(117.3f)
                    quadTo(110.8f, 630.8f, 105.5f, 625.3f)
                    quadTo(100.3f, 619.8f, 100.3f, 612.3f)
                    verticalLineTo(589.8f)
                    quadTo(100.3f, 582.9f, 105.5f, 577.3f)
                    quadTo(110.8f, 571.8f, 117.3f, 571.8f)
                    horizontalLineTo(152.3f)
                    quadTo(164.9f, 571.8f, 172.3f, 559.8f)
                    lineTo(271.3f, 378.8f)
                    quadTo(316.3f, 298.8f, 336.3f, 267.3f)
                    quadTo(356.3f, 235.8f, 379.3f, 215.8f)
                    quadTo(420.5f, 179.2f, 471.3f, 161.8f)
                    quadTo(501.2f, 151.5f, 538.7f, 149.1f)
                    quadTo(576.3f, 146.8f, 666.3f, 146.8f)
                    horizontalLineTo(866.3f)
                    quadTo(875.3f, 146.8f, 881.3f, 151.3f)
                    quadTo(887.3f, 155.8f, 887.3f, 167.2f)
                    close()
                    // Each dot is a closed loop of eight quadratic segments centred near x 1045.3,
                    // with a radius of about 58 units, so it spans x 987.3 to 1103.3. This one,
                    // centred at y 175.8, is drawn at 1203.6 minus 175.8, which is 1027.8.
                    moveTo(1103.3f, 175.8f)
                    quadTo(1103.3f, 200.4f, 1086.1f, 217.6f)
                    quadTo(1069.0f, 234.8f, 1045.3f, 234.8f)
                    quadTo(1020.3f, 234.8f, 1003.8f, 217.6f)
                    quadTo(987.3f, 200.4f, 987.3f, 175.8f)
                    quadTo(987.3f, 152.1f, 1003.8f, 135.0f)
                    quadTo(1020.3f, 117.8f, 1045.2f, 117.8f)
                    quadTo(1069.3f, 117.8f, 1086.3f, 135.0f)
                    quadTo(1103.3f, 152.1f, 1103.3f, 175.8f)
                    close()
                    // The middle dot, centred at y 600.8, shows at 602.8 after the flip, which
                    // keeps it level with the middle arm spanning 571.8 to 630.8.
                    moveTo(1103.3f, 600.8f)
                    quadTo(1103.3f, 625.4f, 1086.1f, 642.6f)
                    quadTo(1069.0f, 659.8f, 1045.3f, 659.8f)
                    quadTo(1020.3f, 659.8f, 1003.8f, 642.6f)
                    quadTo(987.3f, 625.4f, 987.3f, 600.8f)
                    quadTo(987.3f, 577.1f, 1003.8f, 560.0f)
                    quadTo(1020.3f, 542.8f, 1045.2f, 542.8f)
                    quadTo(1069.3f, 542.8f, 1086.3f, 560.0f)
                    quadTo(1103.3f, 577.1f, 1103.3f, 600.8f)
                    close()
                    // The last dot, centred at y 1027.8, shows at 175.8, mirroring the first one
                    // about the viewport's centre line.
                    moveTo(1103.3f, 1027.8f)
                    quadTo(1103.3f, 1051.5f, 1086.1f, 1068.6f)
                    quadTo(1069.0f, 1085.8f, 1045.3f, 1085.8f)
                    quadTo(1020.3f, 1085.8f, 1003.8f, 1068.6f)
                    quadTo(987.3f, 1051.5f, 987.3f, 1027.8f)
                    quadTo(987.3f, 1003.2f, 1003.8f, 986.0f)
                    quadTo(1020.3f, 968.8f, 1045.2f, 968.8f)
                    quadTo(1069.3f, 968.8f, 1086.3f, 986.0f)
                    quadTo(1103.3f, 1003.2f, 1103.3f, 1027.8f)
                    close()
                }
            }
        }.build()

        return _mindMap!!
    }

/**
 * Holds the built icon after the first read; only the getter above assigns it.
 */
private var _mindMap: ImageVector? = null
