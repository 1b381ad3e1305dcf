/*
 * Builds a 24 by 24 vector icon once and then reuses it, exposed as an extension property on
 * COUIIcons. On first access the getter runs ImageVector.Builder with two black paths and stores
 * the result in a file-private field. The first path is an even-odd frame whose two holes leave a
 * 1.6-unit outline with two raised tabs and a divider bar. The second is a nonzero path holding
 * two glyph outlines that sit inside the frame's lower hole. Every later access returns the stored
 * instance.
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
 * Null until the getter first runs, then holds the built vector. It is the only state the getter
 * reads or writes.
 */
private var _th15: ImageVector? = null

val COUIIcons.Th15: ImageVector
    get() {
        // Returns the stored instance so the path commands run only once. The !! is needed because
        // a mutable top-level var cannot be smart-cast after a null check.
        if (_th15 != null) return _th15!!

        // The default size equals the viewport, so one path unit maps to 1dp at the default 24dp.
        // At 48dp every coordinate below is doubled.
        _th15 = ImageVector.Builder(
            name = "Th15", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f
        ).apply {
            // Even-odd fill turns the two inner subpaths that follow into holes in the outer
            // shape. Every band left between them is 1.6 units wide: left edge 3.193 to 4.793, top
            // 4.656 to 6.256, divider 7.853 to 9.453, bottom 19.27 to 20.87.
            path(
                fill = SolidColor(Color.Black),
                pathFillType = PathFillType.EvenOdd
            ) {
                moveTo(7.434f, 3.8f)
                // Each tab top is a half circle of radius 0.8 (8.234 minus 7.434). The control
                // offset 0.442 is about 0.552 of that radius, the usual cubic approximation of a
                // quarter circle.
                curveTo(7.434f, 3.358f, 7.792f, 3.0f, 8.234f, 3.0f)
                curveTo(8.676f, 3.0f, 9.034f, 3.358f, 9.034f, 3.8f)
                verticalLineTo(4.656f)
                horizontalLineTo(15.024f)
                verticalLineTo(3.8f)
                curveTo(15.024f, 3.358f, 15.382f, 3.0f, 15.824f, 3.0f)
                curveTo(16.265f, 3.0f, 16.624f, 3.358f, 16.624f, 3.8f)
                verticalLineTo(4.656f)
                horizontalLineTo(18.993f)
                // The outer corners have radius 1.8 (20.793 minus 18.993), with a control offset
                // of 0.994, again about 0.552 of the radius.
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
                // Upper hole, from y 6.256 to 7.853. The paired tiny curves push its top edge down
                // by 0.005, to 6.261, under each tab center (x 8.234 and 15.824).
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
                // Lower hole, from y 9.453 to 19.07, with corners of radius 0.2. The glyphs of the
                // second path span x 7.576 to 16.788 and y 11.49 to 17.988, so they lie fully
                // inside this hole and never touch the frame.
                moveTo(4.793f, 19.07f)
                verticalLineTo(9.453f)
                horizontalLineTo(19.193f)
                verticalLineTo(19.07f)
                curveTo(19.193f, 19.181f, 19.103f, 19.27f, 18.993f, 19.27f)
                horizontalLineTo(4.993f)
                curveTo(4.882f, 19.27f, 4.793f, 19.181f, 4.793f, 19.07f)
                close()
            }
            // Nonzero default fill. This path is added after the frame, so it is painted later.
            path(
                fill = SolidColor(Color.Black)
            ) {
                // The left glyph is a stem 1.266 wide (9.093 to 10.359) running from y 11.49 down
                // to 17.9, with a slanted flag reaching out to x 7.576. close() adds the final
                // 0.134-long edge back to the start.
                moveTo(10.359f, 11.49f)
                verticalLineTo(17.9f)
                horizontalLineTo(9.093f)
                verticalLineTo(12.949f)
                lineTo(7.576f, 13.431f)
                verticalLineTo(12.432f)
                lineTo(10.225f, 11.49f)
                close()
                // The right glyph is a single contour: a top bar 1.022 tall (11.502 to 12.524),
                // then a bowl of quadratic segments whose lowest point is 17.988, which is 0.088
                // below the left glyph's flat base at 17.9.
                moveTo(13.629f, 14.986f)
                lineTo(12.621f, 14.744f)
                lineTo(12.986f, 11.502f)
                horizontalLineTo(16.579f)
                verticalLineTo(12.524f)
                horizontalLineTo(14.028f)
                lineTo(13.867f, 13.946f)
                quadTo(13.995f, 13.871f, 14.253f, 13.785f)
                quadTo(14.512f, 13.699f, 14.834f, 13.699f)
                quadTo(15.298f, 13.699f, 15.66f, 13.844f)
                quadTo(16.022f, 13.99f, 16.275f, 14.267f)
                quadTo(16.528f, 14.543f, 16.658f, 14.942f)
                quadTo(16.788f, 15.34f, 16.788f, 15.846f)
                quadTo(16.788f, 16.275f, 16.657f, 16.66f)
                quadTo(16.526f, 17.045f, 16.259f, 17.345f)
                quadTo(15.992f, 17.645f, 15.587f, 17.816f)
                quadTo(15.181f, 17.988f, 14.629f, 17.988f)
                quadTo(14.215f, 17.988f, 13.83f, 17.864f)
                quadTo(13.445f, 17.74f, 13.139f, 17.5f)
                quadTo(12.833f, 17.26f, 12.652f, 16.914f)
                quadTo(12.471f, 16.567f, 12.459f, 16.125f)
                // A flat step at y 16.125 runs from x 12.459 to 13.718 and carries the contour
                // from the outer edge of the bowl to its inner edge.
                horizontalLineTo(13.718f)
                quadTo(13.744f, 16.399f, 13.861f, 16.594f)
                quadTo(13.977f, 16.79f, 14.172f, 16.894f)
                quadTo(14.366f, 16.998f, 14.623f, 16.998f)
                quadTo(14.865f, 16.998f, 15.036f, 16.906f)
                quadTo(15.206f, 16.814f, 15.312f, 16.649f)
                quadTo(15.418f, 16.484f, 15.468f, 16.262f)
                quadTo(15.519f, 16.04f, 15.519f, 15.78f)
                quadTo(15.519f, 15.522f, 15.457f, 15.31f)
                quadTo(15.396f, 15.099f, 15.269f, 14.945f)
                quadTo(15.141f, 14.792f, 14.947f, 14.71f)
                quadTo(14.753f, 14.628f, 14.49f, 14.628f)
                quadTo(14.141f, 14.628f, 13.948f, 14.737f)
                quadTo(13.756f, 14.847f, 13.629f, 14.986f)
                close()
            }
        }.build()

        // Non-null here, because the assignment above finishes before this return.
        return _th15!!
    }
