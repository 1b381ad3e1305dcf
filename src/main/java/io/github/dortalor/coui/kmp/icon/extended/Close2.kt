/*
 * Builds a filled COUIIcons extension icon from one even-odd path inside a translated group, and
 * caches it. The first read builds the vector and stores it in the file-private field; later reads
 * return that same instance. The path is written in its own coordinates, and the group shifts it
 * into a 24.525-unit square viewport shown at 24 dp.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathData
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Close2: ImageVector
    get() {
        if (_close2 != null) {
            return _close2!!
        }
        // Each viewport unit is 24 / 24.525, about 0.979 dp.
        _close2 = ImageVector.Builder(
            name = "Close2",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.525f,
            viewportHeight = 24.525f,
        ).apply {
            // The translation moves path x 18, the center of the bar below, to 18 - 5.7375 =
            // 12.2625. That is exactly half of 24.525, so the drawing is centered horizontally.
            // The y shift puts the path's top at 8.2002 - 5.6475 = 2.5527. The empty clip list
            // leaves the group unclipped.
            group(
                clipPathData = PathData {
                },
                scaleX = 1.0f,
                scaleY = 1.0f,
                translationX = -5.7375f,
                translationY = -5.6475f,
            ) {
                // With EvenOdd, any area covered by both subpaths would be left unfilled, so
                // moving them until they overlap would open a gap rather than merge them.
                path(
                    fill = SolidColor(Color.Black),
                    pathFillType = PathFillType.EvenOdd,
                ) {
                    // First subpath: a closed rectangle 2 wide and 7 tall, spanning x 17 to 19 and
                    // y 8.2002 to 15.2002.
                    moveTo(17.0f, 8.2002f)
                    verticalLineTo(15.2002f)
                    horizontalLineTo(19.0f)
                    verticalLineTo(8.2002f)
                    horizontalLineTo(17.0f)
                    close()
                    // Second subpath: a band 2 units thick. At x 18 its outer edge reaches y
                    // 27.5778 and its inner edge y 25.5778, and its open ends sit near y 10.4 to
                    // 12.3 on either side of the rectangle.
                    moveTo(12.0164f, 15.3172f)
                    curveTo(12.809f, 13.9164f, 14.068f, 12.8381f, 15.5739f, 12.2701f)
                    lineTo(14.8681f, 10.3988f)
                    curveTo(12.9241f, 11.132f, 11.2989f, 12.524f, 10.2758f, 14.3323f)
                    curveTo(9.2526f, 16.1406f, 8.8963f, 18.2506f, 9.2689f, 20.2946f)
                    curveTo(9.6416f, 22.3386f, 10.7195f, 24.1871f, 12.315f, 25.518f)
                    curveTo(13.9105f, 26.8489f, 15.9223f, 27.5778f, 18.0f, 27.5778f)
                    curveTo(20.0777f, 27.5778f, 22.0896f, 26.8489f, 23.685f, 25.518f)
                    curveTo(25.2805f, 24.1871f, 26.3585f, 22.3386f, 26.7311f, 20.2946f)
                    curveTo(27.1037f, 18.2506f, 26.7474f, 16.1406f, 25.7243f, 14.3323f)
                    curveTo(24.7011f, 12.524f, 23.0759f, 11.132f, 21.1319f, 10.3988f)
                    lineTo(20.4261f, 12.2701f)
                    curveTo(21.9321f, 12.8381f, 23.191f, 13.9164f, 23.9836f, 15.3172f)
                    curveTo(24.7762f, 16.718f, 25.0522f, 18.3525f, 24.7635f, 19.9359f)
                    curveTo(24.4749f, 21.5193f, 23.6398f, 22.9512f, 22.4039f, 23.9822f)
                    curveTo(21.168f, 25.0132f, 19.6095f, 25.5778f, 18.0f, 25.5778f)
                    curveTo(16.3905f, 25.5778f, 14.8321f, 25.0132f, 13.5961f, 23.9822f)
                    curveTo(12.3602f, 22.9512f, 11.5252f, 21.5193f, 11.2365f, 19.9359f)
                    curveTo(10.9478f, 18.3525f, 11.2238f, 16.718f, 12.0164f, 15.3172f)
                    close()
                }
            }
        }.build()
        return _close2!!
    }

private var _close2: ImageVector? = null
