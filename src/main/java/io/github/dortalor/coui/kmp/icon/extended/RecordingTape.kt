/*
 * Lazily builds and caches a 24x24-unit icon made of a filled path and a stroked path, both inside
 * a group clipped to the full viewport. The first read builds the icon and later reads return the
 * stored instance.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.RecordingTape: ImageVector
    get() {
        if (_recordingTape != null) {
            return _recordingTape!!
        }
        _recordingTape = Builder(name = "RecordingTape", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            group {
                // The clip covers 0 to 24 on both axes. The 1.4-wide stroke extends 0.7 on each
                // side of its rectangle, which runs from x 2 to 22 and y 4 to 20, so the stroke
                // reaches x 1.3 to 22.7 and stays fully inside the clip.
                group(clipPathData = addPathNodes("M0,0h24v24h-24z")) {
                    // This path has three subpaths: circles of radius 1.55 at (8, 12) and (16,
                    // 12), and an outer shape that encloses both. EvenOdd turns the two circles
                    // into holes, so each shows as a ring.
                    addPath(pathData = addPathNodes("M8,10.45C7.144,10.45 6.45,11.144 6.45,12C6.45,12.856 7.144,13.55 8,13.55C8.856,13.55 9.55,12.856 9.55,12C9.55,11.144 8.856,10.45 8,10.45ZM10.51,10.45C10.789,10.9 10.95,11.431 10.95,12C10.95,13.629 9.629,14.95 8,14.95C6.371,14.95 5.05,13.629 5.05,12C5.05,10.371 6.371,9.05 8,9.05H16C17.629,9.05 18.95,10.371 18.95,12C18.95,13.629 17.629,14.95 16,14.95C14.371,14.95 13.05,13.629 13.05,12C13.05,11.431 13.211,10.9 13.489,10.45H10.51ZM16,10.45C15.144,10.45 14.45,11.144 14.45,12C14.45,12.856 15.144,13.55 16,13.55C16.856,13.55 17.55,12.856 17.55,12C17.55,11.144 16.856,10.45 16,10.45Z"),
                            pathFillType = PathFillType.EvenOdd, fill = SolidColor(Color.Black))
                    // Rounded outline of the tape
                    addPath(pathData = addPathNodes("M3.3,4L20.7,4A1.3,1.3 0,0 1,22 5.3L22,18.7A1.3,1.3 0,0 1,20.7 20L3.3,20A1.3,1.3 0,0 1,2 18.7L2,5.3A1.3,1.3 0,0 1,3.3 4z"),
                            stroke = SolidColor(Color.Black), strokeLineWidth = 1.4f, strokeLineCap = StrokeCap.Butt,
                            strokeLineJoin = StrokeJoin.Miter)
                }
            }
        }.build()
        return _recordingTape!!
    }

/**
 * Private cache that only the getter above writes.
 */
private var _recordingTape: ImageVector? = null
