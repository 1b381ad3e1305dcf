/*
 * Builds and caches an eighth-note glyph as a COUIIcons property, using the same build-once
 * pattern: the getter fills the file-private _music on the first read and returns it on every read
 * after that. The viewport is 27.3 units square while the default size is 24 dp, so one path unit
 * draws at about 0.88 dp.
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
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Music: ImageVector
    get() {
        if (_music != null) {
            return _music!!
        }
        _music = Builder(name = "Music", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 27.3f, viewportHeight = 27.3f).apply {
            // This group only moves the note, and EmptyPath means it clips nothing. Worked
            // example: the note spans x 5.894–19.794, and adding 0.775 gives 6.669–20.569, which
            // leaves about 6.7 units of margin on each side of 27.3.
            group(clipPathData = EmptyPath, name = "", rotate = 0.0f, pivotX = 0.0f, pivotY = 0.0f,
                    scaleX = 1.0f, scaleY = 1.0f, translationX = 0.775f, translationY = 1.77f) {
                path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                        strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                        pathFillType = EvenOdd) {
                    // A single contour starts on the stem's right edge just under the flag. It
                    // runs down the stem and around the note head (radius 4.2, centred at 10.094,
                    // 18.501), then up the stem's left side at x = 12.894 and along the flag to
                    // its top near y = 1. With only one contour, EvenOdd makes no holes.
                    moveTo(14.385f, 7.485f)
                    lineTo(14.294f, 18.499f)
                    verticalLineTo(18.501f)
                    curveTo(14.294f, 20.82f, 12.413f, 22.701f, 10.094f, 22.701f)
                    curveTo(7.774f, 22.701f, 5.894f, 20.82f, 5.894f, 18.501f)
                    curveTo(5.894f, 16.181f, 7.774f, 14.301f, 10.094f, 14.301f)
                    curveTo(11.169f, 14.301f, 12.151f, 14.705f, 12.894f, 15.37f)
                    verticalLineTo(3.992f)
                    curveTo(12.894f, 3.09f, 13.497f, 2.3f, 14.367f, 2.063f)
                    lineTo(18.278f, 0.996f)
                    curveTo(19.041f, 0.788f, 19.794f, 1.363f, 19.794f, 2.154f)
                    verticalLineTo(4.011f)
                    curveTo(19.794f, 4.909f, 19.194f, 5.698f, 18.329f, 5.938f)
                    lineTo(14.825f, 6.911f)
                    curveTo(14.567f, 6.983f, 14.388f, 7.217f, 14.385f, 7.485f)
                    close()
                }
            }
        }
        .build()
        return _music!!
    }

private var _music: ImageVector? = null
