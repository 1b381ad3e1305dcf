/*
 * Builds and caches an icon of an arrow leaving a framed two-panel box, exposed as a property on
 * COUIIcons. On the first read the getter builds the ImageVector and stores it in the file-private
 * _moveFile, and later reads return that stored value. All the geometry is one even-odd filled
 * path in a 24-unit viewport. It has three contours: a frame, a rectangle that hollows out the
 * frame's left panel, and the arrow.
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

public val COUIIcons.MoveFile: ImageVector
    get() {
        if (_moveFile != null) {
            return _moveFile!!
        }
        _moveFile = Builder(name = "MoveFile", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // EvenOdd is required here. The first two contours wind the same way, so under NonZero
            // the second would add to the first instead of cutting a hole.
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = EvenOdd) {
                // The outer contour is a rounded frame 1.4 thick spanning x 2.3–17.7 and y
                // 2.3–21.7. Its right edge is open between y = 9 and y = 15, so the arrow passes
                // through. Its inner edge at x = 12.702 runs the full height, which leaves the
                // left part solid until the next contour removes it.
                moveTo(4.3f, 2.3f)
                curveTo(3.195f, 2.3f, 2.3f, 3.195f, 2.3f, 4.3f)
                verticalLineTo(19.7f)
                curveTo(2.3f, 20.804f, 3.195f, 21.7f, 4.3f, 21.7f)
                horizontalLineTo(15.7f)
                curveTo(16.804f, 21.7f, 17.7f, 20.804f, 17.7f, 19.7f)
                verticalLineTo(15.0f)
                horizontalLineTo(16.3f)
                verticalLineTo(19.7f)
                curveTo(16.3f, 20.031f, 16.031f, 20.3f, 15.7f, 20.3f)
                horizontalLineTo(12.702f)
                lineTo(12.702f, 3.7f)
                horizontalLineTo(15.7f)
                curveTo(16.031f, 3.7f, 16.3f, 3.968f, 16.3f, 4.3f)
                verticalLineTo(9.0f)
                horizontalLineTo(17.7f)
                verticalLineTo(4.3f)
                curveTo(17.7f, 3.195f, 16.804f, 2.3f, 15.7f, 2.3f)
                horizontalLineTo(4.3f)
                close()
                // This rectangle spans x 3.7–11.298 inside the solid left part. Even-odd filling
                // turns it into a hole and leaves a divider 1.404 wide between x = 11.298 and
                // 12.702.
                moveTo(11.298f, 3.7f)
                horizontalLineTo(4.3f)
                curveTo(3.968f, 3.7f, 3.7f, 3.968f, 3.7f, 4.3f)
                verticalLineTo(19.7f)
                curveTo(3.7f, 20.031f, 3.968f, 20.3f, 4.3f, 20.3f)
                horizontalLineTo(11.298f)
                lineTo(11.298f, 3.7f)
                close()
                // The arrow has a 1.4-thick shaft from x = 15 to 21.31, centred on y = 12. It ends
                // in a chevron with its tip near x = 23.7 and its arms reaching back to about x =
                // 19.5 at y ≈ 8.5 and 15.5, inside the frame's gap.
                moveTo(15.0f, 11.3f)
                curveTo(14.613f, 11.3f, 14.3f, 11.613f, 14.3f, 12.0f)
                curveTo(14.3f, 12.386f, 14.613f, 12.7f, 15.0f, 12.7f)
                lineTo(21.31f, 12.7f)
                lineTo(19.505f, 14.505f)
                curveTo(19.232f, 14.778f, 19.232f, 15.221f, 19.505f, 15.495f)
                curveTo(19.778f, 15.768f, 20.221f, 15.768f, 20.495f, 15.495f)
                lineTo(23.495f, 12.495f)
                curveTo(23.768f, 12.221f, 23.768f, 11.778f, 23.495f, 11.505f)
                lineTo(20.495f, 8.505f)
                curveTo(20.221f, 8.231f, 19.778f, 8.231f, 19.505f, 8.505f)
                curveTo(19.232f, 8.778f, 19.232f, 9.221f, 19.505f, 9.495f)
                lineTo(21.31f, 11.3f)
                horizontalLineTo(15.0f)
                close()
            }
        }
        .build()
        return _moveFile!!
    }

private var _moveFile: ImageVector? = null
