/*
 * Drives list scrolling from the strip scroller: a snapshot flow turns the strip value into whole
 * pixels, and a GeometryScrollCollector scrolls the list for each new value.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlin.math.roundToInt

internal suspend fun geometryScrollEffect(
    strip: TabStripScroller,
    resolvedListState: LazyListState,
    currentGeometry: State<UnderlineTabGeometry>,
) {
    val flow = snapshotFlow {
        // Clamping keeps positions inside 0..range, e.g. -3.4 gives 0. Because snapshotFlow emits
        // only changed values, equal rounded pixels cause no scroll.
        strip.value.coerceIn(0f, strip.range).roundToInt()
    }
    val collector = GeometryScrollCollector(resolvedListState, currentGeometry)
    flow.collect(collector)
}
