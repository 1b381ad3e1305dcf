/*
 * Lazily builds a 24x24 vector of a bin with a lid and handle and keeps it in a file-private field
 * for later reads of COUIIcons.Delete. The whole shape is one even-odd path made of an outer
 * outline and nested subpaths. Each further level of nesting flips a region between painted and
 * empty, which turns a solid silhouette into walls 1.6 units thick.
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

public val COUIIcons.Delete: ImageVector
    get() {
        if (_delete != null) {
            return _delete!!
        }
        _delete = Builder(name = "Delete", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f, autoMirror = true).apply {
            // Under even-odd fill, the direction of each subpath is ignored. Only the number of
            // outlines that enclose a point decides whether it is painted.
            path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                            4.0f, pathFillType = EvenOdd) {
                // Outer silhouette: the handle trapezoid on top (y 2.8869 to 6.3869), a full-width
                // bar from x 3.25 to 20.75, and the body from x 5.075 to 18.925 with bottom
                // corners rounded by 1.675.
                moveTo(10.25f, 2.8869f)
                horizontalLineTo(9.7151f)
                lineTo(9.5107f, 3.3812f)
                lineTo(8.2678f, 6.3869f)
                horizontalLineTo(3.25f)
                verticalLineTo(7.9869f)
                horizontalLineTo(5.075f)
                verticalLineTo(19.4369f)
                curveTo(5.075f, 19.8812f, 5.2515f, 20.3072f, 5.5656f, 20.6213f)
                curveTo(5.8797f, 20.9354f, 6.3058f, 21.1119f, 6.75f, 21.1119f)
                horizontalLineTo(17.25f)
                curveTo(17.6942f, 21.1119f, 18.1203f, 20.9354f, 18.4344f, 20.6213f)
                curveTo(18.7485f, 20.3072f, 18.925f, 19.8811f, 18.925f, 19.4369f)
                verticalLineTo(7.9869f)
                horizontalLineTo(20.75f)
                verticalLineTo(6.3869f)
                horizontalLineTo(15.7321f)
                lineTo(14.4892f, 3.3812f)
                lineTo(14.2848f, 2.8869f)
                horizontalLineTo(13.75f)
                horizontalLineTo(10.25f)
                close()
                // Hole inside the handle, whose top starts at y 4.4869, leaving a band 1.6 units
                // thick (4.4869 - 2.8869).
                moveTo(14.0007f, 6.3869f)
                lineTo(13.2151f, 4.4869f)
                horizontalLineTo(10.7848f)
                lineTo(9.9992f, 6.3869f)
                horizontalLineTo(14.0007f)
                close()
                // Hole for the body interior, from x 6.675 to 17.325. It leaves side walls 1.6
                // units thick (6.675 - 5.075) and a bottom of 1.6 (21.1119 - 19.5119), and its
                // inner corners round by only 0.075.
                moveTo(7.6062f, 7.9869f)
                horizontalLineTo(6.675f)
                verticalLineTo(19.4369f)
                curveTo(6.675f, 19.4568f, 6.6829f, 19.4759f, 6.697f, 19.4899f)
                curveTo(6.711f, 19.504f, 6.7301f, 19.5119f, 6.75f, 19.5119f)
                horizontalLineTo(17.25f)
                curveTo(17.2699f, 19.5119f, 17.289f, 19.504f, 17.303f, 19.4899f)
                curveTo(17.3171f, 19.4759f, 17.325f, 19.4568f, 17.325f, 19.4369f)
                verticalLineTo(7.9869f)
                horizontalLineTo(16.3937f)
                horizontalLineTo(15.1972f)
                horizontalLineTo(8.8027f)
                horizontalLineTo(7.6062f)
                close()
                // Both bars lie inside the body hole, so each point on them is enclosed by three
                // outlines. Three is odd, so even-odd fill paints them again; each bar is 1.6 wide
                // and 6.125 tall.
                moveTo(9.45f, 16.8119f)
                verticalLineTo(10.6869f)
                horizontalLineTo(11.05f)
                verticalLineTo(16.8119f)
                horizontalLineTo(9.45f)
                close()
                // The second bar sits 1.9 units right of the first (12.95 - 11.05) and is traced
                // in the opposite direction, which even-odd fill ignores.
                moveTo(12.95f, 10.6869f)
                verticalLineTo(16.8119f)
                horizontalLineTo(14.55f)
                verticalLineTo(10.6869f)
                horizontalLineTo(12.95f)
                close()
            }
        }.build()
        return _delete!!
    }

/**
 * Cache slot, written only by the getter above.
 */
private var _delete: ImageVector? = null
