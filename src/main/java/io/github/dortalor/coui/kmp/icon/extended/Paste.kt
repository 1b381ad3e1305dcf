/*
 * Builds and caches a clipboard-with-plus icon as a COUIIcons property. The getter builds the
 * ImageVector once, keeps it in the file-private _paste and returns that value on every later
 * read. The viewport is 28.125 units square and draws at 24 dp by default, so one unit is about
 * 0.853 dp. Three nested groups wrap a single even-odd path: the outer group moves the drawing,
 * the middle group applies no transform or clip, and the inner group clips to a 24-unit square.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.EmptyPath
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Paste: ImageVector
    get() {
        if (_paste != null) {
            return _paste!!
        }
        _paste = Builder(name = "Paste", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 28.125f, viewportHeight = 28.125f).apply {
            // This translation centres the clipboard. Vertically, its outline spans y 0.8–23.2
            // with midpoint 12, and 12 + 2.0625 = 14.0625, which is half of 28.125. Horizontally,
            // the span 1.743–20.701 moves to about 4.53–23.48.
            group(clipPathData = EmptyPath, name = "", rotate = 0.0f, pivotX = 0.0f, pivotY = 0.0f,
                    scaleX = 1.0f, scaleY = 1.0f, translationX = 2.7825f, translationY = 2.0625f) {
                group(clipPathData = EmptyPath, name = "", rotate = 0.0f, pivotX = 0.0f, pivotY = 0.0f,
                        scaleX = 1.0f, scaleY = 1.0f, translationX = 0.0f, translationY = 0.0f) {
                    // The clip rectangle runs from (0, 0.5) to (24, 24.5) in the coordinates of
                    // the path below it, and anything drawn outside it is not rendered.
                    group(clipPathData = addPathNodes("M0,0.5h24v24h-24z"), name = "", rotate = 0.0f, pivotX = 0.0f, pivotY = 0.0f, scaleX = 1.0f, scaleY = 1.0f, translationX = 0.0f, translationY = 0.0f) {
                        // The path has four contours. EvenOdd fills a point that lies inside an
                        // odd number of them, which makes the board a 1.4-thick outline and the
                        // plus solid.
                        path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth =
                                0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                                4.0f, pathFillType = EvenOdd) {
                            // Contour 1 is the board's interior (x 4.702–19.301, y 4.2–21.8). Its
                            // top edge dips down to y = 6.2 between x ≈ 7.3 and 16.7, so the base
                            // of the clip stays solid. It lies inside contour 2 and so becomes a
                            // hole.
                            moveTo(7.459f, 4.2f)
                            curveTo(7.356f, 4.582f, 7.301f, 4.985f, 7.301f, 5.4f)
                            verticalLineTo(5.5f)
                            curveTo(7.301f, 5.886f, 7.614f, 6.2f, 8.001f, 6.2f)
                            horizontalLineTo(16.001f)
                            curveTo(16.387f, 6.2f, 16.701f, 5.886f, 16.701f, 5.5f)
                            verticalLineTo(5.4f)
                            curveTo(16.701f, 4.985f, 16.646f, 4.582f, 16.543f, 4.2f)
                            horizontalLineTo(19.301f)
                            verticalLineTo(18.565f)
                            curveTo(19.301f, 21.128f, 17.645f, 21.8f, 17.045f, 21.8f)
                            horizontalLineTo(3.966f)
                            curveTo(4.362f, 21.074f, 4.702f, 20.023f, 4.702f, 18.565f)
                            verticalLineTo(4.2f)
                            horizontalLineTo(7.459f)
                            close()
                            // Contour 2 is the outer board, from y 0.8 to 23.2. At the top it
                            // rises into the clip's arch between x 8.106 and 15.896, and its lower
                            // left corner flares out to about x = 1.8.
                            moveTo(8.106f, 2.8f)
                            horizontalLineTo(4.002f)
                            curveTo(3.615f, 2.8f, 3.302f, 3.113f, 3.302f, 3.5f)
                            verticalLineTo(18.565f)
                            curveTo(3.302f, 19.915f, 2.96f, 20.772f, 2.654f, 21.274f)
                            curveTo(2.499f, 21.528f, 2.348f, 21.699f, 2.245f, 21.801f)
                            curveTo(2.193f, 21.852f, 2.152f, 21.886f, 2.129f, 21.904f)
                            curveTo(2.118f, 21.913f, 2.111f, 21.918f, 2.109f, 21.92f)
                            curveTo(1.856f, 22.091f, 1.743f, 22.407f, 1.83f, 22.7f)
                            curveTo(1.919f, 22.997f, 2.191f, 23.2f, 2.501f, 23.2f)
                            horizontalLineTo(17.045f)
                            curveTo(18.416f, 23.2f, 20.701f, 21.904f, 20.701f, 18.565f)
                            verticalLineTo(3.5f)
                            curveTo(20.701f, 3.113f, 20.388f, 2.8f, 20.001f, 2.8f)
                            horizontalLineTo(15.896f)
                            curveTo(15.067f, 1.592f, 13.677f, 0.8f, 12.101f, 0.8f)
                            horizontalLineTo(11.901f)
                            curveTo(10.325f, 0.8f, 8.935f, 1.592f, 8.106f, 2.8f)
                            close()
                            // Contour 3 is a slot in the clip (x 8.757–15.245, y 2.2–4.8). It lies
                            // inside contour 2 only, so it is cut out and leaves a ring around it.
                            moveTo(15.245f, 4.8f)
                            horizontalLineTo(8.757f)
                            curveTo(9.038f, 3.319f, 10.339f, 2.2f, 11.901f, 2.2f)
                            horizontalLineTo(12.101f)
                            curveTo(13.663f, 2.2f, 14.964f, 3.319f, 15.245f, 4.8f)
                            close()
                            // Contour 4 is a plus centred at (12.001, 13.5), with 1.4-thick arms
                            // reaching x 8.001–16.001 and y 8.8–18.2. It sits inside both board
                            // contours, so it is the third enclosure and is filled.
                            moveTo(12.701f, 9.5f)
                            curveTo(12.701f, 9.113f, 12.387f, 8.8f, 12.001f, 8.8f)
                            curveTo(11.614f, 8.8f, 11.301f, 9.113f, 11.301f, 9.5f)
                            verticalLineTo(12.8f)
                            horizontalLineTo(8.001f)
                            curveTo(7.614f, 12.8f, 7.301f, 13.113f, 7.301f, 13.5f)
                            curveTo(7.301f, 13.886f, 7.614f, 14.2f, 8.001f, 14.2f)
                            horizontalLineTo(11.301f)
                            verticalLineTo(17.5f)
                            curveTo(11.301f, 17.886f, 11.614f, 18.2f, 12.001f, 18.2f)
                            curveTo(12.387f, 18.2f, 12.701f, 17.886f, 12.701f, 17.5f)
                            verticalLineTo(14.2f)
                            horizontalLineTo(16.001f)
                            curveTo(16.387f, 14.2f, 16.701f, 13.886f, 16.701f, 13.5f)
                            curveTo(16.701f, 13.113f, 16.387f, 12.8f, 16.001f, 12.8f)
                            horizontalLineTo(12.701f)
                            verticalLineTo(9.5f)
                            close()
                        }
                    }
                }
            }
        }
        .build()
        return _paste!!
    }

private var _paste: ImageVector? = null
