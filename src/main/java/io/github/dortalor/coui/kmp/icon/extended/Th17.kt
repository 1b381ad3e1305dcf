/*
 * Lazily builds and caches a 24 by 24 vector icon, reached through an extension property on
 * COUIIcons. A file-private field starts null; the first read fills it through
 * ImageVector.Builder, and later reads return the same object. There are two black paths: an
 * even-odd frame with two top tabs and two holes, and a nonzero path with two straight-edged
 * glyphs drawn inside the lower hole.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

/**
 * The only state. Null before the first read, then the built vector.
 */
private var _th17: ImageVector? = null

val COUIIcons.Th17: ImageVector
    get() {
        // The !! is needed because the mutable top-level var cannot be smart-cast after the check.
        if (_th17 != null) return _th17!!

        // A 24-unit viewport at 24dp gives one unit per dp at the default size.
        _th17 = ImageVector.Builder(
            name = "Th17", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f
        ).apply {
            // Even-odd fill makes both inner subpaths holes. The bands left between them are 1.6
            // thick, for example the divider from 7.853 to 9.453.
            path(
                fill = SolidColor(Color.Black),
                pathFillType = PathFillType.EvenOdd
            ) {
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
                // Outer corner radius 1.8, with control offset 0.994, about 0.552 of the radius.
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
                // The lower hole spans y 9.453 to 19.07. Both glyphs lie within y 11.49 to 17.9,
                // inside it.
                moveTo(4.793f, 19.07f)
                verticalLineTo(9.453f)
                horizontalLineTo(19.193f)
                verticalLineTo(19.07f)
                curveTo(19.193f, 19.181f, 19.103f, 19.27f, 18.993f, 19.27f)
                horizontalLineTo(4.993f)
                curveTo(4.882f, 19.27f, 4.793f, 19.181f, 4.793f, 19.07f)
                close()
            }
            path(
                fill = SolidColor(Color.Black)
            ) {
                // The left glyph is a stem 1.266 wide with a flag slanting out to x 7.576.
                moveTo(10.359f, 11.49f)
                verticalLineTo(17.9f)
                horizontalLineTo(9.093f)
                verticalLineTo(12.949f)
                lineTo(7.576f, 13.431f)
                verticalLineTo(12.432f)
                lineTo(10.225f, 11.49f)
                close()
                // The right glyph is a top bar 0.989 tall (11.502 to 12.491) spanning x 12.265 to
                // 16.786. A slanted stroke then runs from it down to the base at 17.9.
                moveTo(16.786f, 11.502f)
                verticalLineTo(12.185f)
                // The slanted stroke's bottom end is 1.336 wide (12.976 to 14.312).
                lineTo(14.312f, 17.9f)
                horizontalLineTo(12.976f)
                lineTo(15.451f, 12.491f)
                horizontalLineTo(12.265f)
                verticalLineTo(11.502f)
                close()
            }
        }.build()

        // Non-null, because the assignment above has already run.
        return _th17!!
    }
