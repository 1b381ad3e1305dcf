/*
 * Builds and caches an ImageVector extension on COUIIcons in the same lazy way as its sibling
 * files: check the private field, build once, store, return. It shares the even-odd frame path.
 * Unlike the siblings, its overlay is written with builder calls (moveTo, lineTo,
 * horizontalLineTo, verticalLineTo) rather than a parsed path string. Both overlay contours
 * therefore sit in one path with one fill rule.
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

public val COUIIcons.Th4: ImageVector
    get() {
        // Returning early keeps a single shared instance; the builder below runs only while the
        // field is null.
        if (_th4 != null) {
            return _th4!!
        }
        _th4 = Builder(name = "Th4", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp, viewportWidth
                = 24.0f, viewportHeight = 24.0f).apply {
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
            // This path omits pathFillType, so nonzero applies. Its two contours run the same way
            // and overlap where the bar at y 15.511–16.501 crosses the rectangle at x
            // 12.349–13.614. Nonzero keeps that overlap painted, whereas even-odd would cut it
            // out.
            path(fill = SolidColor(Color(0xFF000000))) {
                // The first contour is a horizontal bar from x 9.729 to 14.34. Its left end rises
                // diagonally to (12.335, 11.502), then returns along a parallel diagonal through
                // (12.251, 13.324) to (10.925, 15.511).
                moveTo(14.34f, 15.511f)
                verticalLineTo(16.501f)
                horizontalLineTo(9.729f)
                lineTo(9.669f, 15.733f)
                lineTo(12.335f, 11.502f)
                horizontalLineTo(13.341f)
                lineTo(12.251f, 13.324f)
                lineTo(10.925f, 15.511f)
                close()
                // The second contour is a rectangle 1.265 wide (13.614 − 12.349), running from y
                // 11.502 to 17.9.
                moveTo(13.614f, 11.502f)
                verticalLineTo(17.9f)
                horizontalLineTo(12.349f)
                verticalLineTo(11.502f)
                close()
            }
        }
        .build()
        return _th4!!
    }

/**
 * Cache for Th4; the getter alone assigns it.
 */
private var _th4: ImageVector? = null
