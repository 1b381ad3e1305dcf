/*
 * Builds a filled heart-shaped vector once and caches it, so every later read of
 * COUIIcons.FavoritesFill returns the same object. One closed path with non-zero fill starts at
 * the top of the right lobe and runs down the right side to the bottom tip. It then goes up the
 * left side, over the left lobe and into a notch at the top center. The shape spans x 1.219 to
 * 22.782 and y 2.426 to 21.576.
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

public val COUIIcons.FavoritesFill: ImageVector
    get() {
        if (_favoritesFill != null) {
            return _favoritesFill!!
        }
        // No autoMirror argument is given, so the shape keeps its orientation in right-to-left
        // layouts.
        _favoritesFill = Builder(name = "FavoritesFill", defaultWidth = 24.0.dp,
                defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight =
                        24.0f).apply {
            path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                            4.0f, pathFillType = NonZero) {
                moveTo(17.042f, 2.426f)
                curveTo(17.802f, 2.426f, 18.554f, 2.58f, 19.253f, 2.877f)
                curveTo(19.952f, 3.174f, 20.583f, 3.61f, 21.11f, 4.157f)
                // Right side of the right lobe; its widest point is x = 22.782 at y 8.528.
                curveTo(22.202f, 5.292f, 22.782f, 7.012f, 22.782f, 8.528f)
                curveTo(22.782f, 10.352f, 22.221f, 11.68f, 21.168f, 13.098f)
                curveTo(20.472f, 14.036f, 18.442f, 16.125f, 16.551f, 17.945f)
                // These short curves round off the bottom tip, which reaches y 21.576 at x 12.037,
                // close to the horizontal center.
                curveTo(15.596f, 18.864f, 14.658f, 19.732f, 13.914f, 20.374f)
                curveTo(13.544f, 20.694f, 13.212f, 20.965f, 12.946f, 21.16f)
                curveTo(12.815f, 21.257f, 12.686f, 21.344f, 12.569f, 21.411f)
                curveTo(12.511f, 21.444f, 12.442f, 21.48f, 12.369f, 21.509f)
                curveTo(12.308f, 21.533f, 12.186f, 21.576f, 12.037f, 21.576f)
                curveTo(11.882f, 21.576f, 11.756f, 21.529f, 11.696f, 21.505f)
                curveTo(11.623f, 21.475f, 11.555f, 21.438f, 11.496f, 21.404f)
                curveTo(11.378f, 21.335f, 11.246f, 21.245f, 11.11f, 21.145f)
                curveTo(10.837f, 20.941f, 10.495f, 20.657f, 10.111f, 20.325f)
                curveTo(9.342f, 19.658f, 8.371f, 18.76f, 7.393f, 17.821f)
                curveTo(6.413f, 16.882f, 5.419f, 15.896f, 4.602f, 15.055f)
                curveTo(3.804f, 14.233f, 3.141f, 13.514f, 2.84f, 13.11f)
                // Left side of the left lobe; it reaches x = 1.219, nearly mirroring the right
                // side's 22.782.
                curveTo(1.708f, 11.684f, 1.219f, 10.129f, 1.219f, 8.531f)
                curveTo(1.219f, 7.015f, 1.799f, 5.295f, 2.891f, 4.16f)
                curveTo(3.418f, 3.613f, 4.05f, 3.177f, 4.749f, 2.88f)
                curveTo(5.448f, 2.582f, 6.2f, 2.429f, 6.96f, 2.429f)
                curveTo(7.72f, 2.429f, 8.472f, 2.582f, 9.171f, 2.88f)
                curveTo(9.869f, 3.177f, 10.501f, 3.612f, 11.027f, 4.158f)
                // Notch between the lobes: a line down to (12.024, 5.182), about 2.75 units below
                // the lobe tops at y 2.43, then back up to the right lobe at (12.973, 4.157).
                lineTo(11.029f, 4.16f)
                lineTo(12.024f, 5.182f)
                lineTo(12.973f, 4.157f)
                curveTo(13.5f, 3.61f, 14.131f, 3.174f, 14.83f, 2.877f)
                curveTo(15.529f, 2.579f, 16.282f, 2.426f, 17.042f, 2.426f)
                close()
            }
        }.build()
        return _favoritesFill!!
    }

/**
 * Cache slot, written only by the getter above.
 */
private var _favoritesFill: ImageVector? = null
