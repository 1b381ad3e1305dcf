/*
 * Builds and caches the solid version of the note-page icon as a COUIIcons property. It is built
 * once into the file-private _notesFill and returned from there afterwards. One NonZero path draws
 * a filled page shape in a 24-unit viewport and cuts the square and the three text bars out of it,
 * so the marks show as holes rather than shapes.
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

public val COUIIcons.NotesFill: ImageVector
    get() {
        if (_notesFill != null) {
            return _notesFill!!
        }
        _notesFill = Builder(name = "NotesFill", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // The holes here come from winding direction, not from counting contours. The page
            // contour runs counterclockwise on screen (left along the top, then down), while each
            // mark runs clockwise. Inside a mark the winding sum is therefore zero, and NonZero
            // leaves it unfilled. Reversing any mark's direction would fill it back in.
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = NonZero) {
                // The page shape has no inner cut-out. It spans x 3.926–21.327 and y 2.3–21.7,
                // including the flared lower left corner at about x = 2.7.
                moveTo(20.627f, 2.3f)
                horizontalLineTo(4.627f)
                curveTo(4.24f, 2.3f, 3.926f, 2.613f, 3.926f, 3.0f)
                verticalLineTo(17.0f)
                curveTo(3.926f, 19.561f, 2.936f, 20.453f, 2.936f, 20.453f)
                curveTo(2.704f, 20.638f, 2.614f, 20.95f, 2.712f, 21.231f)
                curveTo(2.81f, 21.512f, 3.075f, 21.7f, 3.373f, 21.7f)
                horizontalLineTo(17.627f)
                curveTo(19.163f, 21.7f, 21.327f, 20.242f, 21.327f, 17.0f)
                verticalLineTo(3.0f)
                curveTo(21.327f, 2.613f, 21.013f, 2.3f, 20.627f, 2.3f)
                close()
                // A square hole 2.5 by 2.5 at x 7.877–10.377, y 6.75–9.25.
                moveTo(7.877f, 7.167f)
                curveTo(7.877f, 6.937f, 8.063f, 6.75f, 8.293f, 6.75f)
                horizontalLineTo(9.96f)
                curveTo(10.19f, 6.75f, 10.377f, 6.937f, 10.377f, 7.167f)
                verticalLineTo(8.833f)
                curveTo(10.377f, 9.063f, 10.19f, 9.25f, 9.96f, 9.25f)
                horizontalLineTo(8.293f)
                curveTo(8.063f, 9.25f, 7.877f, 9.063f, 7.877f, 8.833f)
                verticalLineTo(7.167f)
                close()
                // The bar holes are each 1.4 tall. The one at y 15.3–16.7 ends at x = 13.327, and
                // the one at y 11.3–12.7 runs to 17.327. The top bar at y 7.3–8.7 starts at x =
                // 11.927 to stay clear of the square.
                moveTo(12.627f, 16.7f)
                horizontalLineTo(8.627f)
                curveTo(8.24f, 16.7f, 7.926f, 16.387f, 7.926f, 16.0f)
                curveTo(7.926f, 15.613f, 8.24f, 15.3f, 8.627f, 15.3f)
                horizontalLineTo(12.627f)
                curveTo(13.013f, 15.3f, 13.327f, 15.613f, 13.327f, 16.0f)
                curveTo(13.327f, 16.387f, 13.013f, 16.7f, 12.627f, 16.7f)
                close()
                moveTo(16.627f, 12.7f)
                horizontalLineTo(8.627f)
                curveTo(8.24f, 12.7f, 7.926f, 12.387f, 7.926f, 12.0f)
                curveTo(7.926f, 11.613f, 8.24f, 11.3f, 8.627f, 11.3f)
                horizontalLineTo(16.627f)
                curveTo(17.013f, 11.3f, 17.327f, 11.613f, 17.327f, 12.0f)
                curveTo(17.327f, 12.387f, 17.013f, 12.7f, 16.627f, 12.7f)
                close()
                moveTo(16.627f, 8.7f)
                horizontalLineTo(12.627f)
                curveTo(12.24f, 8.7f, 11.927f, 8.387f, 11.927f, 8.0f)
                curveTo(11.927f, 7.613f, 12.24f, 7.3f, 12.627f, 7.3f)
                horizontalLineTo(16.627f)
                curveTo(17.013f, 7.3f, 17.327f, 7.613f, 17.327f, 8.0f)
                curveTo(17.327f, 8.387f, 17.013f, 8.7f, 16.627f, 8.7f)
                close()
            }
        }
        .build()
        return _notesFill!!
    }

private var _notesFill: ImageVector? = null
