/*
 * Supplies a 24 dp icon as a lazily built Compose ImageVector, exposed as an extension property on
 * COUIIcons. The getter checks a file-private field and runs ImageVector.Builder only while that
 * field is still null, then stores and returns the result. Paths are drawn in a 1257.6-unit
 * viewport inside a group that mirrors y, so the coordinates below are measured upward from the
 * viewport bottom. One black NonZero path holds four closed contours: a large body, two side
 * pieces, and an inner figure that the fill rule cuts out of the body.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

/**
 * Every read goes through this getter. Nothing in this file resets the field, so after the first
 * read the same ImageVector instance is returned each time.
 */
public val COUIIcons.TopDownloads: ImageVector
    get() {
        // A non-null field means the vector was already built, and returning here skips rebuilding
        // every path node on later reads.
        if (_topDownloads != null) {
            return _topDownloads!!
        }
        // defaultWidth and defaultHeight set the drawn size, and viewportWidth and viewportHeight
        // set the coordinate range the paths use. 24 dp over 1257.6 units is about 0.0191 dp per
        // unit, so the body, which spans x 263.8 to 994.8 (731 units), renders about 14 dp wide.
        _topDownloads = Builder(name = "TopDownloads", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 1257.6f, viewportHeight = 1257.6f).apply {
            // Path data is in a y-up space, so flip it vertically inside the viewport
            group(scaleY = -1.0f, translationX = 0.0f, translationY = 1257.6f) {
                // The fill is solid black with no stroke, so the stroke cap, join, miter and zero
                // width have no visible effect. NonZero decides how the nested last contour
                // combines with the body.
                path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                        pathFillType = NonZero) {
                    // Under the flip, this start point is drawn at y = 1257.6 − 181.3 = 1076.3,
                    // near the bottom of the viewport. The body contour spans x 263.8 to 994.8 and
                    // y 167.3 to 1090.3, and it runs up its left side, across the top and down its
                    // right side.
                    moveTo(x = 307.8f, y = 181.3f)
                    quadTo(x1 = 310.8f, y1 = 206.3f, x2 = 327.8f, y2 = 223.8f)
                    quadTo(x1 = 344.8f, y1 = 241.3f, x2 = 370.8f, y2 = 245.3f)
                    lineTo(x = 492.8f, y = 264.3f)
                    quadTo(x1 = 514.8f, y1 = 267.3f, x2 = 525.3f, y2 = 269.3f)
                    quadTo(x1 = 535.8f, y1 = 271.3f, x2 = 542.8f, y2 = 277.3f)
                    quadTo(x1 = 558.8f, y1 = 288.3f, x2 = 565.8f, y2 = 303.3f)
                    quadTo(x1 = 568.8f, y1 = 311.3f, x2 = 569.8f, y2 = 323.8f)
                    quadTo(x1 = 570.8f, y1 = 336.3f, x2 = 570.8f, y2 = 353.3f)
                    verticalLineTo(y = 435.3f)
                    quadTo(x1 = 484.8f, y1 = 448.3f, x2 = 414.3f, y2 = 499.8f)
                    quadTo(x1 = 343.8f, y1 = 551.3f, x2 = 303.8f, y2 = 628.3f)
                    quadTo(x1 = 263.8f, y1 = 705.3f, x2 = 263.8f, y2 = 794.3f)
                    verticalLineTo(y = 1065.3f)
                    quadTo(x1 = 263.8f, y1 = 1076.3f, x2 = 271.3f, y2 = 1083.3f)
                    quadTo(x1 = 278.8f, y1 = 1090.3f, x2 = 288.8f, y2 = 1090.3f)
                    horizontalLineTo(x = 969.8f)
                    quadTo(x1 = 980.8f, y1 = 1090.3f, x2 = 987.8f, y2 = 1083.3f)
                    quadTo(x1 = 994.8f, y1 = 1076.3f, x2 = 994.8f, y2 = 1065.3f)
                    verticalLineTo(y = 794.3f)
                    quadTo(x1 = 994.8f, y1 = 703.3f, x2 = 952.3f, y2 = 624.3f)
                    quadTo(x1 = 909.8f, y1 = 545.3f, x2 = 836.3f, y2 = 494.3f)
                    quadTo(x1 = 762.8f, y1 = 443.3f, x2 = 673.8f, y2 = 433.3f)
                    verticalLineTo(y = 353.3f)
                    quadTo(x1 = 673.8f, y1 = 318.3f, x2 = 678.8f, y2 = 305.3f)
                    quadTo(x1 = 684.8f, y1 = 288.3f, x2 = 701.8f, y2 = 277.3f)
                    quadTo(x1 = 709.8f, y1 = 271.3f, x2 = 719.8f, y2 = 269.3f)
                    quadTo(x1 = 729.8f, y1 = 267.3f, x2 = 750.8f, y2 = 264.3f)
                    lineTo(x = 874.8f, y = 246.3f)
                    quadTo(x1 = 901.8f, y1 = 242.3f, x2 = 918.8f, y2 = 223.8f)
                    quadTo(x1 = 935.8f, y1 = 205.3f, x2 = 936.8f, y2 = 181.3f)
                    quadTo(x1 = 937.8f, y1 = 175.3f, x2 = 933.8f, y2 = 171.3f)
                    quadTo(x1 = 929.8f, y1 = 167.3f, x2 = 924.8f, y2 = 167.3f)
                    horizontalLineTo(x = 320.8f)
                    quadTo(x1 = 314.8f, y1 = 167.3f, x2 = 311.3f, y2 = 171.3f)
                    quadTo(x1 = 307.8f, y1 = 175.3f, x2 = 307.8f, y2 = 181.3f)
                    close()
                    // The second contour spans x 104.8 to 213.8, entirely left of the body's
                    // minimum x of 263.8, so it fills as a separate piece.
                    moveTo(x = 104.8f, y = 869.3f)
                    verticalLineTo(y = 1003.3f)
                    quadTo(x1 = 104.8f, y1 = 1017.3f, x2 = 115.3f, y2 = 1027.8f)
                    quadTo(x1 = 125.8f, y1 = 1038.3f, x2 = 139.8f, y2 = 1038.3f)
                    horizontalLineTo(x = 183.8f)
                    quadTo(x1 = 194.8f, y1 = 1038.3f, x2 = 204.3f, y2 = 1029.3f)
                    quadTo(x1 = 213.8f, y1 = 1020.3f, x2 = 213.8f, y2 = 1008.3f)
                    verticalLineTo(y = 783.3f)
                    quadTo(x1 = 213.8f, y1 = 777.3f, x2 = 210.8f, y2 = 773.8f)
                    quadTo(x1 = 207.8f, y1 = 770.3f, x2 = 202.8f, y2 = 770.3f)
                    quadTo(x1 = 177.8f, y1 = 770.3f, x2 = 155.3f, y2 = 783.3f)
                    quadTo(x1 = 132.8f, y1 = 796.3f, x2 = 118.8f, y2 = 818.8f)
                    quadTo(x1 = 104.8f, y1 = 841.3f, x2 = 104.8f, y2 = 869.3f)
                    close()
                    // The third contour mirrors the second on the right side, spanning x 1044.8 to
                    // 1152.8, beyond the body's maximum x of 994.8.
                    moveTo(x = 1044.8f, y = 783.3f)
                    verticalLineTo(y = 1008.3f)
                    quadTo(x1 = 1044.8f, y1 = 1020.3f, x2 = 1053.8f, y2 = 1029.3f)
                    quadTo(x1 = 1062.8f, y1 = 1038.3f, x2 = 1074.8f, y2 = 1038.3f)
                    horizontalLineTo(x = 1117.8f)
                    quadTo(x1 = 1132.8f, y1 = 1038.3f, x2 = 1142.8f, y2 = 1027.8f)
                    quadTo(x1 = 1152.8f, y1 = 1017.3f, x2 = 1152.8f, y2 = 1003.3f)
                    verticalLineTo(y = 869.3f)
                    quadTo(x1 = 1152.8f, y1 = 841.3f, x2 = 1139.3f, y2 = 818.8f)
                    quadTo(x1 = 1125.8f, y1 = 796.3f, x2 = 1103.3f, y2 = 783.3f)
                    quadTo(x1 = 1080.8f, y1 = 770.3f, x2 = 1054.8f, y2 = 770.3f)
                    quadTo(x1 = 1049.8f, y1 = 770.3f, x2 = 1047.3f, y2 = 773.8f)
                    quadTo(x1 = 1044.8f, y1 = 777.3f, x2 = 1044.8f, y2 = 783.3f)
                    close()
                    // The fourth contour lies inside the body (x 542.8 to 666.8, y 611.3 to
                    // 945.3). It runs up its right edge and down its left edge, the opposite
                    // direction to the body, so under NonZero the windings cancel and this area
                    // stays unfilled. Reversing either contour would fill it solid.
                    moveTo(x = 625.8f, y = 611.3f)
                    horizontalLineTo(x = 654.8f)
                    quadTo(x1 = 659.8f, y1 = 611.3f, x2 = 663.3f, y2 = 615.3f)
                    quadTo(x1 = 666.8f, y1 = 619.3f, x2 = 666.8f, y2 = 623.3f)
                    verticalLineTo(y = 933.3f)
                    quadTo(x1 = 666.8f, y1 = 939.3f, x2 = 663.3f, y2 = 942.3f)
                    quadTo(x1 = 659.8f, y1 = 945.3f, x2 = 654.8f, y2 = 945.3f)
                    horizontalLineTo(x = 632.8f)
                    quadTo(x1 = 622.8f, y1 = 945.3f, x2 = 617.8f, y2 = 942.3f)
                    lineTo(x = 550.8f, y = 907.3f)
                    quadTo(x1 = 546.8f, y1 = 905.3f, x2 = 544.8f, y2 = 901.3f)
                    quadTo(x1 = 542.8f, y1 = 897.3f, x2 = 542.8f, y2 = 893.3f)
                    verticalLineTo(y = 864.3f)
                    quadTo(x1 = 542.8f, y1 = 857.3f, x2 = 547.3f, y2 = 854.8f)
                    quadTo(x1 = 551.8f, y1 = 852.3f, x2 = 557.8f, y2 = 855.3f)
                    lineTo(x = 613.8f, y = 885.3f)
                    verticalLineTo(y = 623.3f)
                    quadTo(x1 = 613.8f, y1 = 619.3f, x2 = 617.8f, y2 = 615.3f)
                    quadTo(x1 = 621.8f, y1 = 611.3f, x2 = 625.8f, y2 = 611.3f)
                    close()
                }
            }
        }
        .build()
        // The field was assigned just above, so this non-null assertion holds within this call.
        return _topDownloads!!
    }

/**
 * Backing cache for the getter. It is file-private, starts null, and holds the built vector once
 * the getter has run.
 */
private var _topDownloads: ImageVector? = null
