/*
 * Builds the Playlist icon once on the first read of COUIIcons.Playlist, stores it in the
 * file-private _playlist and returns that cached ImageVector afterwards. A single group mirrors
 * its content vertically and holds one black path of four closed contours: a triangle and three
 * rounded bars.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.EmptyPath
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Playlist: ImageVector
    get() {
        if (_playlist != null) {
            return _playlist!!
        }
        // This viewport is a 1072.8-unit square drawn at 24.dp, so one unit is 24 / 1072.8 ≈
        // 0.0224 dp. A bar 60 units tall therefore shows at about 1.34 dp.
        _playlist = Builder(
            name = "Playlist", defaultWidth = 24.dp,
            defaultHeight = 24.dp, viewportWidth = 1072.8f, viewportHeight = 1072.8f
        ).apply {
            // Flips the y axis, since the path data is laid out bottom-up
            group(
                name = "",
                scaleY = -1f,
                translationY = 1072.8f,
                clipPathData = EmptyPath
            ) {
                // The flip maps each y to 1072.8 minus y. For example, the triangle tip at y 798.2
                // draws at 274.6 near the top, and the bar spanning 143.3 to 203.4 draws at 869.4
                // to 929.5 near the bottom. EmptyPath, the group default, adds no clipping. No two
                // contours overlap, so NonZero fills each one solid.
                path(
                    fill = SolidColor(Color.Black),
                    fillAlpha = 1f,
                    pathFillType = PathFillType.NonZero
                ) {
                    // Triangle pointing right. Its base edge runs at x 126.5 from y 691.7 to 903.8
                    // and its tip sits near 356.7, 798.2, with quadratic curves rounding each
                    // corner.
                    moveTo(345.9f, 819.0f)
                    lineTo(162.0f, 924.6f)
                    quadTo(154.1f, 929.4f, 145.7f, 928.0f)
                    quadTo(137.4f, 926.5f, 131.9f, 919.9f)
                    quadTo(126.5f, 913.4f, 126.5f, 903.8f)
                    verticalLineTo(691.7f)
                    quadTo(126.5f, 683.0f, 131.9f, 676.5f)
                    quadTo(137.4f, 669.9f, 145.7f, 668.5f)
                    quadTo(154.1f, 667.0f, 162.0f, 671.8f)
                    lineTo(345.9f, 777.4f)
                    quadTo(353.8f, 782.2f, 356.7f, 790.2f)
                    quadTo(359.6f, 798.2f, 356.7f, 806.2f)
                    quadTo(353.8f, 814.2f, 345.9f, 819.0f)
                    close()
                    // Full-width bar from x 119.5 to 953.3 and y 143.3 to 203.4, about 60 units
                    // tall, with rounded corners. The next bar repeats it 316.7 units higher.
                    moveTo(953.3f, 162.8f)
                    verticalLineTo(183.8f)
                    quadTo(953.3f, 194.3f, 947.5f, 198.8f)
                    quadTo(941.7f, 203.4f, 932.2f, 203.4f)
                    horizontalLineTo(140.6f)
                    quadTo(131.8f, 203.4f, 125.6f, 198.4f)
                    quadTo(119.5f, 193.4f, 119.5f, 185.2f)
                    verticalLineTo(163.4f)
                    quadTo(119.5f, 153.0f, 125.3f, 148.2f)
                    quadTo(131.1f, 143.3f, 140.6f, 143.3f)
                    horizontalLineTo(932.2f)
                    quadTo(941.7f, 143.3f, 947.5f, 147.9f)
                    quadTo(953.3f, 152.3f, 953.3f, 162.8f)
                    close()
                    moveTo(953.3f, 479.5f)
                    verticalLineTo(500.5f)
                    quadTo(953.3f, 511.0f, 947.5f, 515.5f)
                    quadTo(941.7f, 520.0f, 932.2f, 520.0f)
                    horizontalLineTo(140.6f)
                    quadTo(131.8f, 520.0f, 125.6f, 515.0f)
                    quadTo(119.5f, 510.0f, 119.5f, 501.8f)
                    verticalLineTo(480.0f)
                    quadTo(119.5f, 469.7f, 125.3f, 464.8f)
                    quadTo(131.1f, 460.0f, 140.6f, 460.0f)
                    horizontalLineTo(932.2f)
                    quadTo(941.7f, 460.0f, 947.5f, 464.5f)
                    quadTo(953.3f, 469.0f, 953.3f, 479.5f)
                    close()
                    // Shorter bar from x 480.8, at y 773.8 to 833.8, in the same band as the
                    // triangle. It ends at x 953.3 like the two full bars.
                    moveTo(953.3f, 793.3f)
                    verticalLineTo(814.3f)
                    quadTo(953.3f, 824.8f, 947.5f, 829.3f)
                    quadTo(941.7f, 833.8f, 932.2f, 833.8f)
                    horizontalLineTo(502.0f)
                    quadTo(493.1f, 833.8f, 487.0f, 828.8f)
                    quadTo(480.8f, 823.9f, 480.8f, 815.6f)
                    verticalLineTo(793.9f)
                    quadTo(480.8f, 783.5f, 486.7f, 778.6f)
                    quadTo(492.4f, 773.8f, 502.0f, 773.8f)
                    horizontalLineTo(932.2f)
                    quadTo(941.7f, 773.8f, 947.5f, 778.3f)
                    quadTo(953.3f, 782.8f, 953.3f, 793.3f)
                    close()
                }
            }
        }.build()
        return _playlist!!
    }

/**
 * File-private cache that stays null until the getter first builds the icon.
 */
private var _playlist: ImageVector? = null
