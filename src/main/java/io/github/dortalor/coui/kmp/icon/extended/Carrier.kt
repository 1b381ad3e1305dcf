/*
 * Defines a vector icon as an extension property on COUIIcons, built on first read and cached. The
 * getter checks the file-private backing field. On the first read it runs ImageVector.Builder
 * once, adds one group that flips y, and puts in it a single filled path made of two closed
 * contours. It then builds and stores the result, and every later read returns that same instance.
 * The shape is drawn in a 1110 by 1110 viewport and shown at 24 by 24 dp.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathData
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Carrier: ImageVector
    get() {
        // A non-null backing field means the vector was already built, so the getter skips
        // construction and returns the cached instance.
        if (_carrier != null) {
            return _carrier!!
        }
        // The viewport-to-size ratio is 24 / 1110, about 0.0216 dp per unit, so the coordinates
        // below live in a much larger unit space than the displayed size.
        _carrier = ImageVector.Builder(
            name = "Carrier",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 1110.0f,
            viewportHeight = 1110.0f,
        ).apply {
            // scaleY -1 with translationY 1110 maps each y to 1110 minus y, so the path is written
            // with y growing upward. For example, the point (555.0, 671.2) lands at viewport y
            // 438.8, which is about (12.0, 9.49) dp. The empty clip path list equals the group
            // default, so nothing is clipped.
            group(
                clipPathData = PathData {
                },
                scaleX = 1.0f,
                scaleY = -1.0f,
                translationX = 0.0f,
                translationY = 1110.0f,
            ) {
                // Under NonZero filling, the winding direction of the second contour relative to
                // the first decides whether it shows as a cut-out or as extra fill. Reversing
                // either contour's point order therefore changes what is drawn.
                path(
                    fill = SolidColor(Color.Black),
                    pathFillType = PathFillType.NonZero,
                ) {
                    moveTo(893.7f, 124.8f)
                    quadTo(939.4f, 148.9f, 959.0f, 196.6f)
                    quadTo(968.7f, 220.0f, 968.2f, 254.9f)
                    quadTo(967.8f, 289.9f, 959.1f, 375.6f)
                    // The two straight sides join written y 375.6 and 782.7. Over that span the x
                    // range narrows from 150.9–959.1 to 191.6–918.4, so after the flip the wider
                    // end sits lower on screen.
                    lineTo(918.4f, 782.7f)
                    quadTo(911.7f, 850.4f, 906.3f, 881.5f)
                    quadTo(901.0f, 912.5f, 888.4f, 932.8f)
                    quadTo(866.8f, 969.0f, 826.3f, 989.1f)
                    quadTo(805.6f, 999.1f, 776.0f, 1001.1f)
                    quadTo(746.4f, 1003.0f, 674.5f, 1003.0f)
                    horizontalLineTo(435.5f)
                    quadTo(363.6f, 1003.0f, 334.0f, 1001.1f)
                    quadTo(304.4f, 999.1f, 283.7f, 989.1f)
                    quadTo(243.2f, 969.0f, 221.6f, 932.8f)
                    quadTo(209.0f, 912.5f, 203.7f, 881.5f)
                    quadTo(198.3f, 850.4f, 191.6f, 782.7f)
                    lineTo(150.9f, 375.6f)
                    quadTo(142.2f, 289.9f, 141.8f, 254.9f)
                    quadTo(141.3f, 220.0f, 152.0f, 196.6f)
                    quadTo(169.6f, 148.9f, 216.2f, 124.8f)
                    quadTo(238.7f, 112.8f, 274.1f, 109.9f)
                    quadTo(309.5f, 107.0f, 395.9f, 107.0f)
                    horizontalLineTo(714.1f)
                    quadTo(800.5f, 107.0f, 835.9f, 109.9f)
                    quadTo(871.3f, 112.8f, 893.7f, 124.8f)
                    close()
                    // Second contour: a closed band starting at (363.1, 813.6). At the bottom its
                    // outer arc reaches y 622.5 and its inner arc y 671.2, about 48.7 units apart.
                    // Its two ends rise to y 866.9, which after the flip is toward the top of the
                    // screen.
                    moveTo(363.1f, 813.6f)
                    verticalLineTo(866.9f)
                    quadTo(363.1f, 874.4f, 367.5f, 879.1f)
                    quadTo(371.9f, 883.9f, 380.1f, 883.9f)
                    horizontalLineTo(393.7f)
                    quadTo(402.7f, 883.9f, 407.2f, 879.5f)
                    quadTo(411.7f, 875.1f, 411.7f, 866.9f)
                    verticalLineTo(813.6f)
                    quadTo(411.7f, 775.4f, 430.7f, 742.4f)
                    quadTo(449.9f, 709.4f, 482.9f, 690.2f)
                    quadTo(515.8f, 671.2f, 555.0f, 671.2f)
                    quadTo(594.2f, 671.2f, 627.2f, 690.2f)
                    quadTo(660.1f, 709.4f, 679.3f, 742.4f)
                    quadTo(698.3f, 775.4f, 698.3f, 813.6f)
                    verticalLineTo(866.9f)
                    quadTo(698.3f, 875.1f, 703.3f, 879.5f)
                    quadTo(708.2f, 883.9f, 716.3f, 883.9f)
                    horizontalLineTo(729.0f)
                    quadTo(738.0f, 883.9f, 742.5f, 879.5f)
                    quadTo(747.0f, 875.1f, 747.0f, 866.9f)
                    verticalLineTo(813.6f)
                    quadTo(747.0f, 761.4f, 721.2f, 717.6f)
                    quadTo(695.5f, 673.8f, 651.5f, 648.1f)
                    quadTo(607.4f, 622.5f, 555.1f, 622.5f)
                    quadTo(502.6f, 622.5f, 458.6f, 648.1f)
                    quadTo(414.6f, 673.8f, 388.8f, 717.6f)
                    quadTo(363.1f, 761.4f, 363.1f, 813.6f)
                    close()
                }
            }
        }.build()
        // The non-null assertion is needed because a mutable top-level property cannot be
        // smart-cast; the field was assigned just above, so it is non-null here.
        return _carrier!!
    }

/**
 * Cache for the getter: null until the first read, and not reset anywhere in this file.
 */
private var _carrier: ImageVector? = null
