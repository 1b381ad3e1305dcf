/*
 * Defines a circular reset icon on COUIIcons.Basic, built on first read and cached in the private
 * _reset field. It layers a filled ring shape with a stroked corner that forms the arrowhead.
 */
package io.github.dortalor.coui.kmp.icon.basic

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.Basic.Reset: ImageVector
    get() {
        if (_reset != null) {
            return _reset!!
        }
        _reset = ImageVector.Builder(
            name = "Reset",
            defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f,
            autoMirror = false
        ).apply {
            // EvenOdd fill leaves the inner circle of radius about 6.76 empty. Only the band
            // between it and the outer radius-8 circle around (12,12) is painted, with a gap near
            // the upper right.
            addPath(
                pathData = addPathNodes("M18.756,12C18.756,15.731 15.731,18.756 12,18.756C8.269,18.756 5.244,15.731 5.244,12C5.244,8.269 8.269,5.244 12,5.244C14.332,5.244 16.388,6.426 17.602,8.223H19.054C17.705,5.709 15.052,4 12,4C7.582,4 4,7.582 4,12C4,16.418 7.582,20 12,20C16.418,20 20,16.418 20,12C20,11.964 20,11.928 19.999,11.892H18.755C18.755,11.928 18.756,11.964 18.756,12Z"),
                pathFillType = PathFillType.EvenOdd,
                fill = SolidColor(Color.Black)
            )

            // The stroked corner runs from (14.164,8.667) right to (18.831,8.667), then up to
            // (18.831,4). The bend gets a round join and the two ends keep default caps.
            addPath(
                pathData = addPathNodes("M14.164,8.667H18.831V4"),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 1.24444f,
                strokeLineJoin = StrokeJoin.Round
            )
        }.build()

        return _reset!!
    }

@Suppress("ObjectPropertyName")
private var _reset: ImageVector? = null
