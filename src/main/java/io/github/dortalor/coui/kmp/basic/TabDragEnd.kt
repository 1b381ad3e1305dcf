/*
 * Ends a drag on the tab strip by releasing it with the fling velocity, sign-flipped for
 * right-to-left layouts, and a minimum fling speed converted to pixels.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlinx.coroutines.CoroutineScope

internal class TabDragEnd(
    private val strip: TabStripScroller,
    private val scope: CoroutineScope,
    private val layoutDirection: LayoutDirection,
    private val density: Density,
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope, velocity: Float) {
        // In Rtl a velocity of 800 becomes -800.
        val direction = if (layoutDirection == LayoutDirection.Rtl) -velocity else velocity
        strip.release(scope, direction, with(density) { MinimumFlingVelocity.toPx() })
    }
}
