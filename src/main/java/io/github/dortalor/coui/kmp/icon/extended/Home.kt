/*
 * Builds the Home icon once on first read and keeps it in a private field. The house path sits in
 * three nested groups: the outer one shifts it, the middle one has default parameters and changes
 * nothing, and the inner one clips drawing to an 18-unit square.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.Home: ImageVector
    get() {
        if (_home != null) return _home!!
        // The viewport is 20.3 units drawn at 24 dp, about 1.18 dp per unit.
        _home = Builder(name = "Home", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 20.3f, viewportHeight = 20.3f).apply {
            group(translationX = -3.85f, translationY = -3.71f) {
                group {
                    // The clip square spans 5 to 23 in path units. After the -3.85 and -3.71 shift
                    // it becomes x 1.15 to 19.15 and y 1.29 to 19.29 of the viewport.
                    group(clipPathData = addPathNodes("M5,5h18v18h-18z")) {
                        addPath(
                            pathData = addPathNodes("M14.328,6.315C14.136,6.162 13.863,6.162 13.672,6.315L6.172,12.315C5.998,12.455 5.93,12.689 6.004,12.899C6.078,13.109 6.277,13.25 6.5,13.25H8V20C8,20.829 8.672,21.5 9.5,21.5H12.48C12.487,21.5 12.493,21.5 12.5,21.5H15.5C15.507,21.5 15.513,21.5 15.52,21.5H18.5C19.703,21.5 20,20.829 20,20V13.25H21.5C21.723,13.25 21.921,13.109 21.995,12.899C22.069,12.689 22.002,12.455 21.828,12.315L14.328,6.315ZM15.5,20.45L15.5,16.1C15.5,15.893 15.333,15.725 15.126,15.725H12.874C12.667,15.725 12.5,15.893 12.5,16.1L12.5,20.45H15.5C15.5,20.45 15.5,20.45 15.5,20.45Z"),
                            pathFillType = PathFillType.EvenOdd,
                            fill = SolidColor(Color(0xFF000000))
                        )
                    }
                }
            }
        }
        .build()
        return _home!!
    }

private var _home: ImageVector? = null
