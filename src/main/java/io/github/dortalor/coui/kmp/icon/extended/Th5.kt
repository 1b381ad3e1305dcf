/*
 * Supplies a COUIIcons ImageVector property that is built on first access and then served from a
 * private top-level field. The drawing is the common 24-unit frame, filled even-odd so its inner
 * contours become a separator band and a lower opening. A single SVG path string is parsed into an
 * outline drawn in that opening. Colour for both layers is opaque black via SolidColor.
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

public val COUIIcons.Th5: ImageVector
    get() {
        if (_th5 != null) {
            return _th5!!
        }
        // Width and height match the viewport at 24, giving a 1:1 mapping from path units to dp
        // before any resizing by the caller.
        _th5 = Builder(name = "Th5", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp, viewportWidth
                = 24.0f, viewportHeight = 24.0f).apply {
            // The outer contour closes at the left tab, where it began. The two inner contours
            // that follow are holes only because of the even-odd rule set here.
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
            // After M, the extra pair 10.039 14.744 is read as an implicit line-to under SVG path
            // rules, so the outline opens with a straight segment. Points stay within x
            // 9.878–14.207 and y 11.502–17.988, inside the frame's lower hole.
            addPath(pathData = addPathNodes("M11.047 14.986 10.039 14.744 10.405 11.502H13.997V12.524H11.446L11.285 13.946Q11.413 13.871 11.672 13.785Q11.93 13.699 12.252 13.699Q12.717 13.699 13.079 13.844Q13.441 13.99 13.693 14.267Q13.946 14.543 14.076 14.942Q14.207 15.34 14.207 15.846Q14.207 16.275 14.076 16.66Q13.944 17.045 13.677 17.345Q13.411 17.645 13.005 17.816Q12.6 17.988 12.047 17.988Q11.633 17.988 11.248 17.864Q10.863 17.74 10.557 17.5Q10.251 17.26 10.07 16.914Q9.889 16.567 9.878 16.125H11.136Q11.162 16.399 11.279 16.594Q11.395 16.79 11.59 16.894Q11.784 16.998 12.041 16.998Q12.283 16.998 12.454 16.906Q12.624 16.814 12.731 16.649Q12.837 16.484 12.887 16.262Q12.937 16.04 12.937 15.78Q12.937 15.522 12.876 15.31Q12.814 15.099 12.687 14.945Q12.559 14.792 12.365 14.71Q12.171 14.628 11.908 14.628Q11.559 14.628 11.367 14.737Q11.174 14.847 11.047 14.986Z"),
                    fill = SolidColor(Color(0xFF000000)))
        }
        .build()
        // The non-null cached vector is returned here, now and on every later call.
        return _th5!!
    }

/**
 * Null means not yet built; set once by the getter above.
 */
private var _th5: ImageVector? = null
