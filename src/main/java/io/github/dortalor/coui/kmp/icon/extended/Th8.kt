/*
 * Lazily builds a 24 by 24 dp icon from two black filled paths and keeps it in a private top-level
 * variable. The first path string is the same one Th7 and Th9 use, with even-odd fill; only the
 * second path differs. Reads after the first skip the builder and return the stored instance.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

private var th8Cache: ImageVector? = null

public val COUIIcons.Th8: ImageVector
    get() {
        // The cache is a mutable top-level var, which Kotlin will not smart-cast, so the non-null
        // assertion is needed even right after the null check.
        if (th8Cache != null) {
            return th8Cache!!
        }
        // Viewport and default size are both 24, so one viewport unit draws as one dp.
        th8Cache = ImageVector.Builder(
            name = "Th8",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            addPath(
                pathData = addPathNodes("M7.434,3.8C7.434,3.358 7.792,3 8.234,3C8.676,3 9.034,3.358 9.034,3.8V4.656H15.024V3.8C15.024,3.358 15.382,3 15.824,3C16.265,3 16.624,3.358 16.624,3.8V4.656H18.993C19.987,4.656 20.793,5.462 20.793,6.456V19.07C20.793,20.064 19.987,20.87 18.993,20.87H4.993C3.999,20.87 3.193,20.064 3.193,19.07V6.456C3.193,5.462 3.999,4.656 4.993,4.656H7.434V3.8ZM8.139,6.256H4.993C4.882,6.256 4.793,6.345 4.793,6.456V7.853H19.193V6.456C19.193,6.345 19.103,6.256 18.993,6.256H15.918C15.887,6.259 15.856,6.261 15.824,6.261C15.792,6.261 15.76,6.259 15.729,6.256H8.329C8.298,6.259 8.266,6.261 8.234,6.261C8.202,6.261 8.17,6.259 8.139,6.256ZM4.793,19.07V9.453H19.193V19.07C19.193,19.181 19.103,19.27 18.993,19.27H4.993C4.882,19.27 4.793,19.181 4.793,19.07Z"),
                fill = SolidColor(Color.Black),
                pathFillType = PathFillType.EvenOdd
            )
            // Made of Q (quadratic) curves in four subpaths and filled with the builder's default
            // non-zero rule, so whether an inner subpath shows as a hole depends on its winding
            // direction rather than on parity. Its y range, 11.411 to 17.988, stays inside the
            // lower cut-out of the first path, which runs from 9.453 to 19.27.
            addPath(
                pathData = addPathNodes("M14.169 16.148Q14.169 16.75 13.887 17.161Q13.604 17.572 13.115 17.78Q12.626 17.988 12.006 17.988Q11.389 17.988 10.896 17.78Q10.403 17.572 10.117 17.161Q9.831 16.75 9.831 16.148Q9.831 15.742 9.994 15.414Q10.156 15.086 10.448 14.852Q10.741 14.618 11.136 14.493Q11.531 14.367 11.997 14.367Q12.622 14.367 13.113 14.588Q13.604 14.808 13.886 15.207Q14.169 15.605 14.169 16.148ZM12.896 16.062Q12.896 15.768 12.784 15.556Q12.672 15.344 12.469 15.229Q12.267 15.114 11.997 15.114Q11.728 15.114 11.526 15.229Q11.324 15.344 11.212 15.556Q11.1 15.768 11.1 16.062Q11.1 16.353 11.213 16.564Q11.326 16.775 11.529 16.887Q11.732 16.998 12.006 16.998Q12.28 16.998 12.479 16.887Q12.679 16.775 12.787 16.564Q12.896 16.353 12.896 16.062ZM14.031 13.197Q14.031 13.687 13.772 14.062Q13.512 14.437 13.055 14.647Q12.597 14.858 12.006 14.858Q11.415 14.858 10.954 14.647Q10.493 14.437 10.232 14.062Q9.97 13.687 9.97 13.197Q9.97 12.618 10.232 12.221Q10.494 11.824 10.953 11.617Q11.412 11.411 11.999 11.411Q12.593 11.411 13.052 11.617Q13.511 11.824 13.771 12.221Q14.031 12.618 14.031 13.197ZM12.766 13.255Q12.766 12.996 12.674 12.805Q12.583 12.614 12.412 12.507Q12.242 12.4 11.999 12.4Q11.761 12.4 11.592 12.503Q11.422 12.606 11.331 12.797Q11.24 12.988 11.24 13.255Q11.24 13.516 11.331 13.711Q11.422 13.907 11.594 14.016Q11.766 14.126 12.006 14.126Q12.249 14.126 12.417 14.016Q12.586 13.907 12.676 13.711Q12.766 13.516 12.766 13.255Z"),
                fill = SolidColor(Color.Black)
            )
        }.build()
        // Returns the instance assigned just above, so this first call and later calls hand out
        // the same object.
        return th8Cache!!
    }
