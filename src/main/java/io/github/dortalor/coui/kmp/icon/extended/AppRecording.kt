/*
 * Builds a vector icon on COUIIcons in a 1176-unit-square viewport and caches it. The path data is
 * turned upright by an enclosing group. The getter fills the file-private field on its first call
 * and returns that instance afterwards. One NonZero-filled path holds six closed subpaths: a thick
 * rounded frame with a gap along one stretch, and five rounded bars placed inside that gap.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.AppRecording: ImageVector
    get() {
        if (_appRecording != null) {
            return _appRecording!!
        }
        // autoMirror is left at its Builder default of false, so this icon draws the same under
        // either layout direction. At 24 dp, each path unit is 24/1176 dp, about 0.02 dp.
        _appRecording = Builder(name = "AppRecording", defaultWidth = 24.0.dp,
                defaultHeight = 24.0.dp, viewportWidth = 1176.0f, viewportHeight =
                1176.0f).apply {
            // Flip vertically: the path data uses a y-up coordinate system
            group(scaleY = -1.0f, translationY = 1176.0f) {
                // All coordinates below are in the unflipped space, and the group maps y to 1176 −
                // y. The lowest data y, 120.7, lands at 1055.3 on screen, and 1055.3 lands at
                // 120.7, so the drawing stays inside the viewport.
                path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth =
                        0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                        4.0f, pathFillType = PathFillType.NonZero) {
                    // This subpath traces the frame's outer edge from here round to (498, 987.4),
                    // steps inward, and then follows the inner edge back. The band is about 90
                    // units thick: the left side has its outer edge at x 136.9 and its inner edge
                    // at 227.4.
                    moveTo(885.3f, 144.8f)
                    quadTo(949.9f, 179.0f, 977.9f, 238.5f)
                    quadTo(994.2f, 270.1f, 998.0f, 316.0f)
                    quadTo(1001.8f, 361.8f, 1001.8f, 471.3f)
                    // The short steps between x 1001.8 and 912.3 at y 589.6, and between x 498 and
                    // 476 near y 965, are the two ends of the band. The frame is left open over x
                    // 498–1001.8 and data y 589.6–987.4, which is the upper-right region of the
                    // icon after the flip.
                    verticalLineTo(589.6f)
                    quadTo(1001.8f, 603.7f, 995.9f, 609.6f)
                    quadTo(990.1f, 615.4f, 976.0f, 615.4f)
                    horizontalLineTo(937.2f)
                    quadTo(922.9f, 615.4f, 917.7f, 609.6f)
                    quadTo(912.3f, 603.7f, 912.3f, 589.6f)
                    verticalLineTo(471.3f)
                    quadTo(912.3f, 364.7f, 909.4f, 331.6f)
                    quadTo(904.9f, 292.1f, 898.2f, 279.8f)
                    quadTo(877.6f, 241.3f, 843.7f, 225.3f)
                    quadTo(827.1f, 217.8f, 792.8f, 214.9f)
                    quadTo(759.6f, 212.0f, 652.2f, 212.0f)
                    horizontalLineTo(487.6f)
                    quadTo(379.1f, 212.0f, 346.5f, 214.9f)
                    quadTo(311.9f, 217.7f, 295.0f, 225.3f)
                    quadTo(263.0f, 240.5f, 240.6f, 279.8f)
                    quadTo(232.3f, 296.3f, 230.2f, 331.6f)
                    quadTo(227.4f, 364.7f, 227.4f, 471.3f)
                    verticalLineTo(635.9f)
                    quadTo(227.4f, 743.4f, 230.2f, 776.2f)
                    quadTo(232.1f, 808.9f, 240.6f, 828.4f)
                    quadTo(263.0f, 868.8f, 295.0f, 882.9f)
                    quadTo(314.4f, 890.4f, 346.9f, 893.3f)
                    quadTo(379.1f, 896.1f, 476.2f, 896.1f)
                    quadTo(487.1f, 896.1f, 492.5f, 901.5f)
                    quadTo(498.0f, 906.8f, 498.0f, 916.9f)
                    verticalLineTo(965.0f)
                    quadTo(498.0f, 976.2f, 492.6f, 981.8f)
                    quadTo(487.2f, 987.4f, 476.4f, 987.4f)
                    quadTo(373.4f, 987.4f, 329.3f, 983.7f)
                    quadTo(285.3f, 980.1f, 254.3f, 963.4f)
                    quadTo(191.6f, 931.1f, 159.9f, 869.3f)
                    quadTo(143.7f, 838.0f, 140.3f, 792.2f)
                    quadTo(136.9f, 746.4f, 136.9f, 635.6f)
                    verticalLineTo(471.6f)
                    quadTo(136.9f, 361.8f, 140.3f, 316.0f)
                    quadTo(143.7f, 270.1f, 159.9f, 238.8f)
                    quadTo(191.6f, 177.1f, 254.4f, 144.9f)
                    quadTo(285.4f, 128.3f, 331.2f, 124.5f)
                    quadTo(377.1f, 120.7f, 487.9f, 120.7f)
                    horizontalLineTo(651.8f)
                    quadTo(761.7f, 120.7f, 807.4f, 124.4f)
                    quadTo(853.0f, 128.1f, 885.3f, 144.8f)
                    close()
                    // Each bar is a rounded rectangle about 52 units wide, drawn up one side and
                    // back down the other. The bar centres sit near data y 868.5, for example
                    // (753.1 + 983.9) / 2 for this bar, which is about 307.5 from the top after
                    // the flip.
                    moveTo(652.8f, 770.0f)
                    verticalLineTo(968.0f)
                    quadTo(652.8f, 975.3f, 647.4f, 979.6f)
                    quadTo(641.9f, 983.9f, 634.0f, 983.9f)
                    horizontalLineTo(618.9f)
                    quadTo(611.0f, 983.9f, 606.0f, 979.6f)
                    quadTo(601.0f, 975.3f, 601.0f, 968.0f)
                    verticalLineTo(770.0f)
                    quadTo(601.0f, 763.0f, 605.8f, 758.0f)
                    quadTo(610.5f, 753.1f, 617.8f, 753.1f)
                    horizontalLineTo(636.0f)
                    quadTo(642.6f, 753.1f, 647.7f, 758.1f)
                    quadTo(652.8f, 763.0f, 652.8f, 770.0f)
                    close()
                    moveTo(749.9f, 805.2f)
                    verticalLineTo(932.8f)
                    quadTo(749.9f, 940.1f, 744.4f, 944.4f)
                    quadTo(739.0f, 948.7f, 731.0f, 948.7f)
                    horizontalLineTo(715.9f)
                    quadTo(708.1f, 948.7f, 703.0f, 944.4f)
                    quadTo(698.0f, 940.1f, 698.0f, 932.8f)
                    verticalLineTo(805.2f)
                    quadTo(698.0f, 798.2f, 702.8f, 793.2f)
                    quadTo(707.5f, 788.3f, 714.9f, 788.3f)
                    horizontalLineTo(733.0f)
                    quadTo(739.7f, 788.3f, 744.7f, 793.3f)
                    quadTo(749.9f, 798.2f, 749.9f, 805.2f)
                    close()
                    // This middle bar is the tallest, spanning y 691.3 to 1055.3 for a height of
                    // 364. Its neighbours are 160.4 and 230.8 tall, and the last bar is 125.2
                    // tall.
                    moveTo(846.0f, 708.2f)
                    verticalLineTo(1039.4f)
                    quadTo(846.0f, 1046.6f, 840.5f, 1050.9f)
                    quadTo(835.1f, 1055.3f, 827.1f, 1055.3f)
                    horizontalLineTo(812.0f)
                    quadTo(804.2f, 1055.3f, 799.1f, 1050.9f)
                    quadTo(794.1f, 1046.6f, 794.1f, 1039.4f)
                    verticalLineTo(708.2f)
                    quadTo(794.1f, 701.1f, 798.9f, 696.2f)
                    quadTo(803.6f, 691.3f, 811.0f, 691.3f)
                    horizontalLineTo(829.1f)
                    quadTo(835.8f, 691.3f, 840.8f, 696.2f)
                    quadTo(846.0f, 701.1f, 846.0f, 708.2f)
                    close()
                    moveTo(942.1f, 770.0f)
                    verticalLineTo(968.0f)
                    quadTo(942.1f, 975.3f, 936.6f, 979.6f)
                    quadTo(931.2f, 983.9f, 923.2f, 983.9f)
                    horizontalLineTo(908.1f)
                    quadTo(900.3f, 983.9f, 895.2f, 979.6f)
                    quadTo(890.2f, 975.3f, 890.2f, 968.0f)
                    verticalLineTo(770.0f)
                    quadTo(890.2f, 763.0f, 895.0f, 758.0f)
                    quadTo(899.7f, 753.1f, 907.0f, 753.1f)
                    horizontalLineTo(925.2f)
                    quadTo(931.9f, 753.1f, 936.9f, 758.1f)
                    quadTo(942.1f, 763.0f, 942.1f, 770.0f)
                    close()
                    moveTo(1039.1f, 822.4f)
                    verticalLineTo(914.8f)
                    quadTo(1039.1f, 922.0f, 1033.7f, 926.3f)
                    quadTo(1028.2f, 930.6f, 1020.3f, 930.6f)
                    horizontalLineTo(1005.2f)
                    quadTo(997.3f, 930.6f, 992.2f, 926.3f)
                    quadTo(987.3f, 922.0f, 987.3f, 914.8f)
                    verticalLineTo(822.4f)
                    quadTo(987.3f, 815.3f, 992.0f, 810.4f)
                    quadTo(996.8f, 805.4f, 1004.1f, 805.4f)
                    horizontalLineTo(1022.3f)
                    quadTo(1028.9f, 805.4f, 1034.0f, 810.4f)
                    quadTo(1039.1f, 815.3f, 1039.1f, 822.4f)
                    close()
                }
            }
        }
        .build()
        // The assertion holds because the field was assigned in the statement just above.
        return _appRecording!!
    }

/**
 * File-private cache for the built icon; it is null until the getter first runs, and nothing in
 * this file resets it.
 */
private var _appRecording: ImageVector? = null
