/*
 * Lazily creates an ImageVector for a COUIIcons extension property and keeps it in a private
 * top-level field, so only the first read pays the building cost. Its frame path is the same
 * even-odd outline with tabs, separator band and lower opening as the other icons here. The
 * overlay is one closed outline of quadratic curves parsed from SVG path data. It is drawn after
 * the frame so it paints on top.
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

public val COUIIcons.Th6: ImageVector
    get() {
        if (_th6 != null) {
            return _th6!!
        }
        // A 24 by 24 viewport over 24dp by default means the coordinates below are already in dp
        // at that size.
        _th6 = Builder(name = "Th6", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp, viewportWidth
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
                // The band's top edge carries two 0.005-deep dips centred on x 15.824 and 8.234,
                // under the tab centres.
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
                // The lower hole runs from y 9.453 to 19.07. Its bottom corners have a 0.2 radius,
                // from the curves ending at 18.993 and 4.993.
                moveTo(4.793f, 19.07f)
                verticalLineTo(9.453f)
                horizontalLineTo(19.193f)
                verticalLineTo(19.07f)
                curveTo(19.193f, 19.181f, 19.103f, 19.27f, 18.993f, 19.27f)
                horizontalLineTo(4.993f)
                curveTo(4.882f, 19.27f, 4.793f, 19.181f, 4.793f, 19.07f)
                close()
            }
            // One subpath of absolute H, V, Q and L commands, each Q being a quadratic curve with
            // one control point. It starts at (13.124, 11.436) and closes back there, with points
            // within x 9.857–14.272 and y 11.436–17.988.
            addPath(pathData = addPathNodes("M13.124 11.436H13.307V12.448H13.231Q12.734 12.448 12.342 12.595Q11.95 12.743 11.679 13.018Q11.407 13.293 11.266 13.68Q11.124 14.068 11.124 14.546V15.608Q11.124 15.954 11.192 16.215Q11.26 16.475 11.389 16.649Q11.517 16.822 11.694 16.909Q11.871 16.997 12.089 16.997Q12.296 16.997 12.465 16.909Q12.634 16.82 12.756 16.659Q12.878 16.498 12.942 16.28Q13.006 16.063 13.006 15.805Q13.006 15.546 12.942 15.326Q12.878 15.106 12.755 14.945Q12.632 14.784 12.456 14.696Q12.28 14.608 12.059 14.608Q11.759 14.608 11.533 14.746Q11.306 14.884 11.179 15.101Q11.051 15.317 11.043 15.552L10.663 15.306Q10.677 14.969 10.806 14.666Q10.935 14.363 11.165 14.127Q11.396 13.892 11.72 13.757Q12.045 13.623 12.453 13.623Q12.905 13.623 13.245 13.794Q13.585 13.965 13.813 14.265Q14.042 14.564 14.157 14.956Q14.272 15.349 14.272 15.792Q14.272 16.256 14.119 16.656Q13.966 17.056 13.682 17.355Q13.399 17.654 13.003 17.821Q12.607 17.988 12.116 17.988Q11.606 17.988 11.191 17.802Q10.776 17.615 10.478 17.276Q10.18 16.936 10.018 16.471Q9.857 16.006 9.857 15.451V14.961Q9.857 14.186 10.084 13.542Q10.311 12.898 10.736 12.425Q11.162 11.953 11.766 11.695Q12.369 11.436 13.124 11.436Z"),
                    fill = SolidColor(Color(0xFF000000)))
        }
        .build()
        // The cached instance goes back to the caller, so repeated reads compare equal by
        // reference.
        return _th6!!
    }

/**
 * Holds the built Th6 vector after the first read; until then it is null.
 */
private var _th6: ImageVector? = null
