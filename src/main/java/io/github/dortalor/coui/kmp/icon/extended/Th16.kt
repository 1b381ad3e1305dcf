/*
 * Builds a 24 by 24 vector icon once and caches it in a file-private field behind an extension
 * property on COUIIcons. The first read runs ImageVector.Builder with two black paths and keeps
 * the result for all later reads. The first path draws an even-odd frame made of an outer rounded
 * body with two top tabs, a thin upper hole and a large lower hole. The second path draws two
 * glyphs inside the lower hole. In the right glyph, a single contour wraps around an inner counter
 * that nonzero fill leaves empty.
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
 * Cache slot. It stays null until the first read of the property and is never reset afterwards.
 */
private var _th16: ImageVector? = null

val COUIIcons.Th16: ImageVector
    get() {
        // Serves the cached vector. A mutable top-level var cannot be smart-cast, hence the !!.
        if (_th16 != null) return _th16!!

        // The viewport matches the 24dp default size, so path units equal dp at that size.
        _th16 = ImageVector.Builder(
            name = "Th16", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f
        ).apply {
            // Even-odd fill: the two subpaths after the outer outline become holes, leaving bands
            // 1.6 units thick, for example the right edge from 19.193 to 20.793.
            path(
                fill = SolidColor(Color.Black),
                pathFillType = PathFillType.EvenOdd
            ) {
                moveTo(7.434f, 3.8f)
                // The tab's rounded top has radius 0.8. Its control offset is 0.442, which is 0.8
                // times roughly 0.552, the cubic constant for a quarter circle.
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
                // The bottom-right corner has radius 1.8. The control point at 20.064 is 0.994
                // from the corner, matching the same 0.552 ratio.
                curveTo(20.793f, 20.064f, 19.987f, 20.87f, 18.993f, 20.87f)
                horizontalLineTo(4.993f)
                curveTo(3.999f, 20.87f, 3.193f, 20.064f, 3.193f, 19.07f)
                verticalLineTo(6.456f)
                curveTo(3.193f, 5.462f, 3.999f, 4.656f, 4.993f, 4.656f)
                horizontalLineTo(7.434f)
                verticalLineTo(3.8f)
                close()
                // The upper hole leaves a 1.6-unit bar above it (4.656 to 6.256) and another below
                // it (7.853 to 9.453). It dips 0.005 below each tab center.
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
                // The lower hole spans x 4.793 to 19.193 and y 9.453 to 19.07. Both glyphs lie
                // within x 7.576 to 16.854 and y 11.436 to 17.988, so they stay clear of the
                // frame.
                moveTo(4.793f, 19.07f)
                verticalLineTo(9.453f)
                horizontalLineTo(19.193f)
                verticalLineTo(19.07f)
                curveTo(19.193f, 19.181f, 19.103f, 19.27f, 18.993f, 19.27f)
                horizontalLineTo(4.993f)
                curveTo(4.882f, 19.27f, 4.793f, 19.181f, 4.793f, 19.07f)
                close()
            }
            // Nonzero fill, so whether an enclosed area is filled depends on the direction its
            // edges are traced.
            path(
                fill = SolidColor(Color.Black)
            ) {
                // The left glyph is a stem from x 9.093 to 10.359 and y 11.49 to 17.9, with a
                // slanted flag reaching out to x 7.576. close() supplies the last 0.134-long top
                // edge.
                moveTo(10.359f, 11.49f)
                verticalLineTo(17.9f)
                horizontalLineTo(9.093f)
                verticalLineTo(12.949f)
                lineTo(7.576f, 13.431f)
                verticalLineTo(12.432f)
                lineTo(10.225f, 11.49f)
                close()
                // The right glyph starts at a flat cap 0.184 wide and 1.012 tall (y 11.436 to
                // 12.448), then curves down and left to the stem at x 13.706.
                moveTo(15.705f, 11.436f)
                horizontalLineTo(15.889f)
                verticalLineTo(12.448f)
                horizontalLineTo(15.813f)
                quadTo(15.316f, 12.448f, 14.924f, 12.595f)
                quadTo(14.532f, 12.743f, 14.26f, 13.018f)
                quadTo(13.989f, 13.293f, 13.847f, 13.68f)
                quadTo(13.706f, 14.068f, 13.706f, 14.546f)
                // From here the contour traces the inner counter (x 13.625 to 15.588, y 14.608 to
                // 16.997) in the order left, bottom, right, top. The outer edge that follows is
                // traced in the order left, top, right, bottom. These turn in opposite directions,
                // so their winding cancels inside the counter and it stays unfilled.
                verticalLineTo(15.608f)
                quadTo(13.706f, 15.954f, 13.774f, 16.215f)
                quadTo(13.842f, 16.475f, 13.97f, 16.649f)
                quadTo(14.098f, 16.822f, 14.276f, 16.909f)
                quadTo(14.453f, 16.997f, 14.671f, 16.997f)
                quadTo(14.878f, 16.997f, 15.047f, 16.909f)
                quadTo(15.216f, 16.82f, 15.338f, 16.659f)
                quadTo(15.46f, 16.498f, 15.524f, 16.28f)
                quadTo(15.588f, 16.063f, 15.588f, 15.805f)
                quadTo(15.588f, 15.546f, 15.524f, 15.326f)
                quadTo(15.459f, 15.106f, 15.337f, 14.945f)
                quadTo(15.214f, 14.784f, 15.038f, 14.696f)
                quadTo(14.862f, 14.608f, 14.641f, 14.608f)
                quadTo(14.341f, 14.608f, 14.114f, 14.746f)
                quadTo(13.888f, 14.884f, 13.76f, 15.101f)
                quadTo(13.633f, 15.317f, 13.625f, 15.552f)
                // A short link from the counter's edge out to the outer edge, keeping both inside
                // one contour.
                lineTo(13.245f, 15.306f)
                quadTo(13.259f, 14.969f, 13.388f, 14.666f)
                quadTo(13.517f, 14.363f, 13.747f, 14.127f)
                quadTo(13.977f, 13.892f, 14.302f, 13.757f)
                quadTo(14.627f, 13.623f, 15.035f, 13.623f)
                quadTo(15.487f, 13.623f, 15.827f, 13.794f)
                quadTo(16.166f, 13.965f, 16.395f, 14.265f)
                quadTo(16.624f, 14.564f, 16.739f, 14.956f)
                quadTo(16.854f, 15.349f, 16.854f, 15.792f)
                quadTo(16.854f, 16.256f, 16.701f, 16.656f)
                quadTo(16.548f, 17.056f, 16.264f, 17.355f)
                quadTo(15.98f, 17.654f, 15.584f, 17.821f)
                // The lowest point, 17.988, is 0.088 below the flat base of the left glyph at
                // 17.9.
                quadTo(15.188f, 17.988f, 14.698f, 17.988f)
                quadTo(14.188f, 17.988f, 13.773f, 17.802f)
                quadTo(13.358f, 17.615f, 13.06f, 17.276f)
                quadTo(12.762f, 16.936f, 12.6f, 16.471f)
                quadTo(12.439f, 16.006f, 12.439f, 15.451f)
                verticalLineTo(14.961f)
                quadTo(12.439f, 14.186f, 12.666f, 13.542f)
                quadTo(12.893f, 12.898f, 13.318f, 12.425f)
                quadTo(13.744f, 11.953f, 14.347f, 11.695f)
                quadTo(14.951f, 11.436f, 15.705f, 11.436f)
                close()
            }
        }.build()

        // Always set by this point, because the builder result was assigned just above.
        return _th16!!
    }
