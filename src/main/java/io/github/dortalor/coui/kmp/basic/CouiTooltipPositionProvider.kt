/*
 * Positions a tooltip popup and records the geometry it used in a shared TooltipLayoutState. Each
 * call stores the anchor bounds and window size, picks a side, computes a placement from the
 * state's metrics, arrow and offset settings, stores that placement and returns its position, so
 * code reading the state sees the layout the popup actually got.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal class CouiTooltipPositionProvider(
    private val layoutState: TooltipLayoutState,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Assigns only when the value differs, so repeated position passes with the same geometry
        // write nothing.
        if (layoutState.anchorBounds != anchorBounds) {
            layoutState.anchorBounds = anchorBounds
        }
        if (layoutState.viewport != windowSize) {
            layoutState.viewport = windowSize
        }

        // A fallbackSide, when set, overrides the side derived from position and layout direction.
        val side = layoutState.fallbackSide ?: layoutState.position.toTooltipSide(layoutDirection)
        val spacing = layoutState.anchorSpacing(anchorBounds)
        val placement = calculateTooltipPlacement(
            anchorBounds,
            windowSize,
            popupContentSize,
            side,
            layoutState.metrics,
            layoutState.showArrow,
            layoutState.offset,
            layoutState.arrowFollowsOffset,
            layoutDirection,
            spacing,
        )
        // Same write-only-on-change rule as the anchor bounds and viewport.
        if (layoutState.placement != placement) {
            layoutState.placement = placement
        }
        return placement.position
    }
}
