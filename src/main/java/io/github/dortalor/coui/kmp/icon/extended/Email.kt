/*
 * Lazily creates a 24x24 envelope vector and keeps it in a file-private field for later reads of
 * COUIIcons.Email. A single even-odd path draws a rounded outer rectangle and cuts two holes from
 * it: an upper flap region and a lower body region. What remains is a 1.6-unit frame plus a
 * V-shaped band that meets in the middle.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Email: ImageVector
    get() {
        if (_email != null) {
            return _email!!
        }
        _email = Builder(name = "Email", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f, autoMirror = true).apply {
            path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                            4.0f, pathFillType = EvenOdd) {
                // Upper hole: it spans the top between the side walls and narrows to a point at
                // (11.999, 12.749); the 0.075 curves only soften its corners.
                moveTo(4.049f, 5.874f)
                curveTo(4.049f, 5.833f, 4.083f, 5.799f, 4.124f, 5.799f)
                horizontalLineTo(19.874f)
                curveTo(19.916f, 5.799f, 19.949f, 5.833f, 19.949f, 5.874f)
                verticalLineTo(6.781f)
                lineTo(11.999f, 12.749f)
                lineTo(4.049f, 6.781f)
                verticalLineTo(5.874f)
                close()
                // The lower hole starts 2.001 below the upper one's side edge (8.782 - 6.781), so
                // the V band is about 2 units tall. Its apex at (11.999, 14.75) is also 2.001
                // below the upper apex.
                moveTo(4.049f, 8.782f)
                verticalLineTo(18.125f)
                curveTo(4.049f, 18.166f, 4.083f, 18.199f, 4.124f, 18.199f)
                horizontalLineTo(19.874f)
                curveTo(19.916f, 18.199f, 19.949f, 18.166f, 19.949f, 18.125f)
                verticalLineTo(8.782f)
                // Points (12.479, 14.389) and (11.519, 14.389) flatten the lower apex slightly
                // instead of ending in a single sharp corner.
                lineTo(12.479f, 14.389f)
                lineTo(11.999f, 14.75f)
                lineTo(11.519f, 14.389f)
                lineTo(4.049f, 8.782f)
                close()
                // Outer outline, traced last, which even-odd fill allows. Its left edge at 2.449
                // and the holes starting at 4.049 make each wall 1.6 units thick, and its corners
                // round by 1.675.
                moveTo(4.124f, 4.199f)
                curveTo(3.199f, 4.199f, 2.449f, 4.949f, 2.449f, 5.874f)
                verticalLineTo(18.125f)
                curveTo(2.449f, 19.049f, 3.199f, 19.799f, 4.124f, 19.799f)
                horizontalLineTo(19.874f)
                curveTo(20.799f, 19.799f, 21.549f, 19.049f, 21.549f, 18.125f)
                verticalLineTo(5.874f)
                curveTo(21.549f, 4.949f, 20.799f, 4.199f, 19.874f, 4.199f)
                horizontalLineTo(4.124f)
                close()
            }
        }.build()
        return _email!!
    }

/**
 * Cache slot, written only by the getter above.
 */
private var _email: ImageVector? = null
