/*
 * Provides another lazily built ImageVector on COUIIcons, cached in a private top-level field
 * after the first read of the property. The first path repeats the even-odd frame geometry of the
 * Th3 file coordinate for coordinate. Each file builds its own copy, so editing one frame does not
 * change the other. The overlay path string differs: it holds two separate subpaths, both drawn in
 * the lower opening of the frame.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Th31: ImageVector
    get() {
        if (_th31 != null) {
            return _th31!!
        }
        // Default size and viewport are both 24, so one path unit equals one dp at default size.
        // Rendered at 48dp, the frame's left edge at x 3.193 lands near 6.4dp.
        _th31 = Builder(name = "Th31", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = SolidColor(Color(0xFF000000)), pathFillType = PathFillType.EvenOdd) {
                moveTo(7.434f, 3.8f)
                curveTo(7.434f, 3.358f, 7.792f, 3.0f, 8.234f, 3.0f)
                curveTo(8.676f, 3.0f, 9.034f, 3.358f, 9.034f, 3.8f)
                verticalLineTo(4.656f)
                horizontalLineTo(15.024f)
                verticalLineTo(3.8f)
                curveTo(15.024f, 3.358f, 15.382f, 3.0f, 15.824f, 3.0f)
                curveTo(16.265f, 3.0f, 16.624f, 3.358f, 16.624f, 3.8f)
                verticalLineTo(4.656f)
                horizontalLineTo(18.993f)
                // The corner curves place their control points 0.994 along a 1.8 radius. That
                // ratio of about 0.552 is the usual cubic approximation of a quarter circle, so
                // the corners read as circular arcs.
                curveTo(19.987f, 4.656f, 20.793f, 5.462f, 20.793f, 6.456f)
                verticalLineTo(19.07f)
                curveTo(20.793f, 20.064f, 19.987f, 20.87f, 18.993f, 20.87f)
                horizontalLineTo(4.993f)
                curveTo(3.999f, 20.87f, 3.193f, 20.064f, 3.193f, 19.07f)
                verticalLineTo(6.456f)
                curveTo(3.193f, 5.462f, 3.999f, 4.656f, 4.993f, 4.656f)
                horizontalLineTo(7.434f)
                verticalLineTo(3.8f)
                close()
                // The first hole is a band from y 6.256 to 7.853, inset 1.6 from the outer edges.
                // For example, the left edge moves from 3.193 to 3.193 + 1.6 = 4.793.
                moveTo(8.139f, 6.256f)
                horizontalLineTo(4.993f)
                curveTo(4.882f, 6.256f, 4.793f, 6.345f, 4.793f, 6.456f)
                verticalLineTo(7.853f)
                horizontalLineTo(19.193f)
                verticalLineTo(6.456f)
                curveTo(19.193f, 6.345f, 19.103f, 6.256f, 18.993f, 6.256f)
                horizontalLineTo(15.918f)
                curveTo(15.887f, 6.259f, 15.856f, 6.261f, 15.824f, 6.261f)
                curveTo(15.792f, 6.261f, 15.76f, 6.259f, 15.729f, 6.256f)
                horizontalLineTo(8.329f)
                curveTo(8.298f, 6.259f, 8.266f, 6.261f, 8.234f, 6.261f)
                curveTo(8.202f, 6.261f, 8.17f, 6.259f, 8.139f, 6.256f)
                close()
                moveTo(4.793f, 19.07f)
                verticalLineTo(9.453f)
                horizontalLineTo(19.193f)
                verticalLineTo(19.07f)
                curveTo(19.193f, 19.181f, 19.103f, 19.27f, 18.993f, 19.27f)
                horizontalLineTo(4.993f)
                curveTo(4.882f, 19.27f, 4.793f, 19.181f, 4.793f, 19.07f)
                close()
            }
            // The data holds two subpaths split at "Z M". The first lies within x 7.114–11.572.
            // The second is a straight-edged outline from V, H and L commands within x
            // 12.74–15.522 and y 11.49–17.9. Both share this call's black fill and default fill
            // type.
            addPath(pathData = addPathNodes("M8.573 14.152H9.248Q9.573 14.152 9.784 14.039Q9.994 13.926 10.098 13.722Q10.202 13.519 10.202 13.248Q10.202 12.998 10.108 12.807Q10.013 12.616 9.82 12.508Q9.628 12.4 9.33 12.4Q9.101 12.4 8.903 12.493Q8.706 12.585 8.585 12.754Q8.465 12.922 8.465 13.158H7.196Q7.196 12.632 7.48 12.239Q7.763 11.847 8.242 11.629Q8.721 11.411 9.298 11.411Q9.946 11.411 10.435 11.618Q10.924 11.825 11.196 12.23Q11.469 12.635 11.469 13.233Q11.469 13.534 11.329 13.819Q11.189 14.105 10.925 14.33Q10.662 14.555 10.29 14.689Q9.918 14.823 9.451 14.823H8.573ZM8.573 15.115V14.457H9.451Q9.973 14.457 10.37 14.577Q10.767 14.697 11.035 14.918Q11.303 15.138 11.437 15.441Q11.572 15.744 11.572 16.107Q11.572 16.555 11.401 16.905Q11.23 17.255 10.921 17.497Q10.612 17.739 10.199 17.863Q9.785 17.988 9.299 17.988Q8.893 17.988 8.504 17.877Q8.115 17.765 7.801 17.539Q7.487 17.313 7.3 16.966Q7.114 16.619 7.114 16.149H8.383Q8.383 16.393 8.506 16.586Q8.629 16.778 8.846 16.888Q9.062 16.998 9.332 16.998Q9.637 16.998 9.854 16.887Q10.07 16.775 10.186 16.571Q10.302 16.367 10.302 16.092Q10.302 15.742 10.175 15.529Q10.049 15.315 9.812 15.215Q9.575 15.115 9.248 15.115Z M15.522 11.49V17.9H14.257V12.949L12.74 13.431V12.432L15.389 11.49Z"),
                    fill = SolidColor(Color(0xFF000000)))
        }
        .build()
        // build() never returns null, so this read yields the vector assigned above.
        return _th31!!
    }

/**
 * Backing cache for Th31; it holds null until the first read.
 */
private var _th31: ImageVector? = null
