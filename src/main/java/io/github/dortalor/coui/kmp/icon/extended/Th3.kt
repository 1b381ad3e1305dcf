/*
 * Exposes a vector icon as an extension property on COUIIcons. The getter builds the ImageVector
 * on first read, stores it in a private top-level field and returns that same instance on every
 * later read. The image has two black layers on a 24 by 24 viewport. The first is an even-odd path
 * whose contours form a frame with two rounded tabs. The second is a shape parsed from SVG path
 * data, drawn after the frame inside its lower opening.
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

public val COUIIcons.Th3: ImageVector
    get() {
        // Kotlin cannot smart-cast a mutable top-level property, so both this check and the return
        // below need !!. A non-null field skips the builder entirely.
        if (_th3 != null) {
            return _th3!!
        }
        _th3 = Builder(name = "Th3", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp, viewportWidth
                = 24.0f, viewportHeight = 24.0f).apply {
            // Even-odd filling turns the later closed contours into holes whatever their
            // direction: a point inside both the outer contour and an inner one is crossed twice
            // and left unpainted.
            path(fill = SolidColor(Color(0xFF000000)), pathFillType = PathFillType.EvenOdd) {
                // Each tab is a 1.6-wide post, here x 7.434 to 9.034, whose two curves round its
                // top to a cap of half-width 0.8 peaking at y 3.0. It joins the frame's top edge
                // at y 4.656.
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
                // The second hole spans y 9.453 to 19.07. This leaves a 1.6-unit strip between
                // 7.853 and 9.453 and a 1.6-unit bottom border down to 20.87.
                moveTo(4.793f, 19.07f)
                verticalLineTo(9.453f)
                horizontalLineTo(19.193f)
                verticalLineTo(19.07f)
                curveTo(19.193f, 19.181f, 19.103f, 19.27f, 18.993f, 19.27f)
                horizontalLineTo(4.993f)
                curveTo(4.882f, 19.27f, 4.793f, 19.181f, 4.793f, 19.07f)
                close()
            }
            // addPathNodes reads the string as SVG path data with absolute M, H, V, Q and Z
            // commands. Its points stay within x 9.696–14.154 and y 11.411–17.988, inside the
            // lower hole. It keeps the default fill type and, being added after the frame, paints
            // above it.
            addPath(pathData = addPathNodes("M11.154 14.152H11.83Q12.155 14.152 12.365 14.039Q12.576 13.926 12.68 13.722Q12.784 13.519 12.784 13.248Q12.784 12.998 12.689 12.807Q12.595 12.616 12.402 12.508Q12.21 12.4 11.912 12.4Q11.683 12.4 11.485 12.493Q11.288 12.585 11.167 12.754Q11.047 12.922 11.047 13.158H9.778Q9.778 12.632 10.062 12.239Q10.345 11.847 10.824 11.629Q11.302 11.411 11.879 11.411Q12.528 11.411 13.017 11.618Q13.505 11.825 13.778 12.23Q14.051 12.635 14.051 13.233Q14.051 13.534 13.911 13.819Q13.771 14.105 13.507 14.33Q13.244 14.555 12.872 14.689Q12.5 14.823 12.033 14.823H11.154ZM11.154 15.115V14.457H12.033Q12.555 14.457 12.952 14.577Q13.349 14.697 13.617 14.918Q13.885 15.138 14.019 15.441Q14.154 15.744 14.154 16.107Q14.154 16.555 13.983 16.905Q13.812 17.255 13.503 17.497Q13.194 17.739 12.78 17.863Q12.367 17.988 11.881 17.988Q11.475 17.988 11.086 17.877Q10.697 17.765 10.383 17.539Q10.069 17.313 9.882 16.966Q9.696 16.619 9.696 16.149H10.964Q10.964 16.393 11.088 16.586Q11.211 16.778 11.428 16.888Q11.644 16.998 11.914 16.998Q12.219 16.998 12.435 16.887Q12.652 16.775 12.768 16.571Q12.884 16.367 12.884 16.092Q12.884 15.742 12.757 15.529Q12.63 15.315 12.393 15.215Q12.156 15.115 11.83 15.115Z"),
                    fill = SolidColor(Color(0xFF000000)))
        }
        .build()
        return _th3!!
    }

/**
 * Null until the getter's first call; nothing in this file resets it.
 */
private var _th3: ImageVector? = null
