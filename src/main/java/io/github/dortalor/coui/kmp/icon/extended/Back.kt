/*
 * Builds a 24-unit stroked icon on COUIIcons and caches it. Three straight segments meet at one
 * point on the left edge. The getter builds the icon once and then returns the stored instance.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Back: ImageVector
    get() {
        if (_back != null) {
            return _back!!
        }
        _back = Builder(name = "Back", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // Only a stroke is drawn, 1.4 units wide, which is 1.4 dp at the default size. Each
            // segment starts its own subpath at (2.5, 12), so overlapping round caps form the
            // point rather than a line join. Each diagonal moves 7.6 units in both x and y, giving
            // 45° angles.
            path(fill = null, stroke = SolidColor(Color(0xFF000000)), strokeLineWidth =
                    1.4f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round, strokeLineMiter =
                    4.0f, pathFillType = NonZero) {
                moveTo(10.1f, 4.4f)
                lineTo(2.5f, 12.0f)
                moveTo(2.5f, 12.0f)
                lineTo(10.1f, 19.6f)
                moveTo(2.5f, 12.0f)
                lineTo(21.5f, 12.001f)
            }
        }
        .build()
        return _back!!
    }

private var _back: ImageVector? = null
