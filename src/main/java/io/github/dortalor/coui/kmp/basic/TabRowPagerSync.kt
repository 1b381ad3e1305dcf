/*
 * Keeps the tab strip scroll tied to the pager position. On each position change it stops any
 * running strip animation and updates the highlighted tab index when a page is reached.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt

internal suspend fun TabRowPagerSync(
    pagerPosition: State<Float>,
    strip: TabStripScroller,
    currentGeometry: State<UnderlineTabGeometry>,
    pagerColorIndex: MutableIntState,
) {
    var previousFraction = Float.NaN
    snapshotFlow { pagerPosition.value }.collect { position ->
        if (position.isNaN()) {
            previousFraction = Float.NaN
            return@collect
        }
        // Position 2.3 gives 0.3; going from 2.9 to 3.1 jumps the fraction from 0.9 to 0.1, a
        // change above 0.5, so the index becomes 3.
        val fraction = position - floor(position)
        // Update the color index once the pager settles on a page or its fraction wraps past a page boundary.
        if (fraction == 0f || (!previousFraction.isNaN() && abs(fraction - previousFraction) > 0.5f)) {
            pagerColorIndex.intValue =
                position.roundToInt()
                    .coerceIn(0, max(0, currentGeometry.value.lastIndex))
        }
        previousFraction = fraction
        strip.stop()
        strip.value = currentGeometry.value.scrollTargetFor(position)
    }
}
