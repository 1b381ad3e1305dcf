/*
 * Builds a 24 by 24 dp vector icon on first access and keeps it in a file-private cache, so later
 * reads reuse the stored ImageVector. The getter checks the cache and, if it is empty, assembles
 * two black filled paths with ImageVector.Builder and stores the result before returning it.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

/**
 * Null until the first read of Th7; only the getter below assigns it, and it is never cleared.
 */
private var th7Cache: ImageVector? = null

public val COUIIcons.Th7: ImageVector
    get() {
        if (th7Cache != null) {
            return th7Cache!!
        }
        th7Cache = ImageVector.Builder(
            name = "Th7",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // Even-odd fill makes the two inner subpaths show as holes in the outer outline; they
            // span y 6.256 to 7.853 and y 9.453 to 19.27.
            addPath(
                pathData = addPathNodes("M7.434,3.8C7.434,3.358 7.792,3 8.234,3C8.676,3 9.034,3.358 9.034,3.8V4.656H15.024V3.8C15.024,3.358 15.382,3 15.824,3C16.265,3 16.624,3.358 16.624,3.8V4.656H18.993C19.987,4.656 20.793,5.462 20.793,6.456V19.07C20.793,20.064 19.987,20.87 18.993,20.87H4.993C3.999,20.87 3.193,20.064 3.193,19.07V6.456C3.193,5.462 3.999,4.656 4.993,4.656H7.434V3.8ZM8.139,6.256H4.993C4.882,6.256 4.793,6.345 4.793,6.456V7.853H19.193V6.456C19.193,6.345 19.103,6.256 18.993,6.256H15.918C15.887,6.259 15.856,6.261 15.824,6.261C15.792,6.261 15.76,6.259 15.729,6.256H8.329C8.298,6.259 8.266,6.261 8.234,6.261C8.202,6.261 8.17,6.259 8.139,6.256ZM4.793,19.07V9.453H19.193V19.07C19.193,19.181 19.103,19.27 18.993,19.27H4.993C4.882,19.27 4.793,19.181 4.793,19.07Z"),
                fill = SolidColor(Color.Black),
                pathFillType = PathFillType.EvenOdd
            )
            // Its y range, 11.502 to 17.9, lies inside the lower hole of the first path, so it is
            // drawn on an area that path leaves empty.
            addPath(
                pathData = addPathNodes("M14.204 11.502V12.185L11.73 17.9H10.394L12.87 12.491H9.684V11.502Z"),
                fill = SolidColor(Color.Black)
            )
        }.build()
        return th7Cache!!
    }
