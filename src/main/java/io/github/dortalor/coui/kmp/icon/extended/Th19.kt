/*
 * Builds a 24 by 24 vector icon on first access and keeps it in a file-private field, served
 * through an extension property on COUIIcons. The getter checks the field, and only if it is null
 * runs ImageVector.Builder and stores the result. The first path is an even-odd frame with two top
 * tabs and two holes, leaving 1.6-unit bands. The second is a nonzero path with two glyphs. In the
 * right glyph, a single contour circles an inner counter in the opposite direction from its outer
 * edge, which keeps the counter empty.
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
 * The cached vector. Null only before the first read.
 */
private var _th19: ImageVector? = null

val COUIIcons.Th19: ImageVector
    get() {
        // Returns early once built. The !! is needed because a mutable top-level var cannot be
        // smart-cast.
        if (_th19 != null) return _th19!!

        // The viewport equals the 24dp default size, so each path unit is one dp at that size.
        _th19 = ImageVector.Builder(
            name = "Th19", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f
        ).apply {
            // Even-odd fill makes the two inner subpaths holes. The bands left between them are
            // 1.6 thick, for example the left edge from 3.193 to 4.793.
            path(
                fill = SolidColor(Color.Black),
                pathFillType = PathFillType.EvenOdd
            ) {
                moveTo(7.434f, 3.8f)
                // Tab tops have radius 0.8, and the control offset 0.442 is about 0.552 of the
                // radius.
                curveTo(7.434f, 3.358f, 7.792f, 3.0f, 8.234f, 3.0f)
                curveTo(8.676f, 3.0f, 9.034f, 3.358f, 9.034f, 3.8f)
                verticalLineTo(4.656f)
                horizontalLineTo(15.024f)
                verticalLineTo(3.8f)
                curveTo(15.024f, 3.358f, 15.382f, 3.0f, 15.824f, 3.0f)
                curveTo(16.265f, 3.0f, 16.624f, 3.358f, 16.624f, 3.8f)
                verticalLineTo(4.656f)
                horizontalLineTo(18.993f)
                // Top-right corner radius 1.8, with control offset 0.994.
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
                // The upper hole spans y 6.256 to 7.853, with a 0.005 dip under each tab center at
                // x 8.234 and 15.824.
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
                // The lower hole spans x 4.793 to 19.193 and y 9.453 to 19.07. The glyphs span x
                // 7.576 to 16.703 and y 11.411 to 17.962, so they fit inside it.
                moveTo(4.793f, 19.07f)
                verticalLineTo(9.453f)
                horizontalLineTo(19.193f)
                verticalLineTo(19.07f)
                curveTo(19.193f, 19.181f, 19.103f, 19.27f, 18.993f, 19.27f)
                horizontalLineTo(4.993f)
                curveTo(4.882f, 19.27f, 4.793f, 19.181f, 4.793f, 19.07f)
                close()
            }
            // Nonzero fill, so tracing direction controls which enclosed areas are filled.
            path(
                fill = SolidColor(Color.Black)
            ) {
                // The left glyph is a stem from x 9.093 to 10.359 and y 11.49 to 17.9, with a flag
                // slanting out to x 7.576.
                moveTo(10.359f, 11.49f)
                verticalLineTo(17.9f)
                horizontalLineTo(9.093f)
                verticalLineTo(12.949f)
                lineTo(7.576f, 13.431f)
                verticalLineTo(12.432f)
                lineTo(10.225f, 11.49f)
                close()
                // The right glyph starts at the bottom-left end of its tail. The tail is 1.026
                // thick between y 16.936 and 17.962, and its lowest edge sits 0.062 below the left
                // glyph's base.
                moveTo(13.334f, 16.936f)
                horizontalLineTo(13.421f)
                quadTo(13.945f, 16.936f, 14.325f, 16.807f)
                quadTo(14.705f, 16.677f, 14.951f, 16.431f)
                quadTo(15.198f, 16.185f, 15.317f, 15.828f)
                quadTo(15.436f, 15.471f, 15.436f, 15.012f)
                // From here the contour traces the counter (x 13.644 to 15.531, y 12.402 to
                // 14.884) in the order right, top, left, bottom. The outer edge that follows is
                // traced right, bottom, left, top. The two loops turn opposite ways, so the
                // counter's winding cancels to zero and it stays unfilled.
                verticalLineTo(13.8f)
                quadTo(15.436f, 13.451f, 15.368f, 13.189f)
                quadTo(15.301f, 12.926f, 15.176f, 12.751f)
                quadTo(15.052f, 12.576f, 14.886f, 12.489f)
                quadTo(14.72f, 12.402f, 14.521f, 12.402f)
                quadTo(14.311f, 12.402f, 14.149f, 12.505f)
                quadTo(13.987f, 12.608f, 13.874f, 12.785f)
                quadTo(13.761f, 12.962f, 13.702f, 13.188f)
                quadTo(13.644f, 13.414f, 13.644f, 13.658f)
                quadTo(13.644f, 13.908f, 13.701f, 14.129f)
                quadTo(13.758f, 14.351f, 13.872f, 14.521f)
                quadTo(13.986f, 14.69f, 14.158f, 14.787f)
                quadTo(14.331f, 14.884f, 14.563f, 14.884f)
                quadTo(14.788f, 14.884f, 14.965f, 14.8f)
                quadTo(15.142f, 14.716f, 15.268f, 14.574f)
                quadTo(15.393f, 14.432f, 15.461f, 14.26f)
                quadTo(15.528f, 14.088f, 15.531f, 13.912f)
                // A short link from the counter to the outer edge, so both are traced as one
                // contour.
                lineTo(15.947f, 14.141f)
                quadTo(15.947f, 14.45f, 15.815f, 14.748f)
                quadTo(15.683f, 15.047f, 15.449f, 15.291f)
                quadTo(15.215f, 15.535f, 14.906f, 15.68f)
                quadTo(14.597f, 15.825f, 14.247f, 15.825f)
                quadTo(13.799f, 15.825f, 13.45f, 15.662f)
                quadTo(13.102f, 15.498f, 12.863f, 15.205f)
                quadTo(12.625f, 14.912f, 12.502f, 14.52f)
                quadTo(12.38f, 14.128f, 12.38f, 13.672f)
                quadTo(12.38f, 13.206f, 12.531f, 12.797f)
                quadTo(12.682f, 12.388f, 12.966f, 12.077f)
                quadTo(13.249f, 11.765f, 13.646f, 11.588f)
                quadTo(14.042f, 11.411f, 14.53f, 11.411f)
                quadTo(15.02f, 11.411f, 15.418f, 11.599f)
                quadTo(15.817f, 11.788f, 16.104f, 12.133f)
                quadTo(16.391f, 12.478f, 16.547f, 12.958f)
                quadTo(16.703f, 13.437f, 16.703f, 14.02f)
                // The right side runs straight from y 14.02 to 14.46 before curving down into the
                // tail.
                verticalLineTo(14.46f)
                quadTo(16.703f, 15.082f, 16.569f, 15.619f)
                quadTo(16.436f, 16.156f, 16.17f, 16.588f)
                quadTo(15.904f, 17.02f, 15.511f, 17.327f)
                quadTo(15.117f, 17.634f, 14.598f, 17.798f)
                quadTo(14.079f, 17.962f, 13.439f, 17.962f)
                horizontalLineTo(13.334f)
                close()
            }
        }.build()

        // Never null here, because it was assigned just above.
        return _th19!!
    }
