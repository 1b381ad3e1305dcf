/*
 * Stops the strip scroller first, then sets its value to the geometry's scroll target for the
 * current target index.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

internal suspend fun stripStopEffect(
    strip: TabStripScroller,
    currentGeometry: State<UnderlineTabGeometry>,
    targetIndex: MutableIntState,
) {
    strip.stop()
    strip.value = currentGeometry.value.scrollTargetFor(targetIndex.intValue.toFloat())
}
