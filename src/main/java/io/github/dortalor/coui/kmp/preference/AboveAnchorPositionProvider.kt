/*
 * Computes a popup offset that centers the popup horizontally over its anchor and puts it above,
 * then clamps it inside the window.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Places the popup above the anchor, keeping a [marginPx] gap.
 */
internal class AboveAnchorPositionProvider(
    private val marginPx: Int,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // With anchor left 100 and width 40 and popup width 80, x is 100 + (40 - 80) / 2 = 80.
        val popupX = anchorBounds.left +
            (anchorBounds.width - popupContentSize.width) / 2

        // With anchor top 200, popup height 50 and margin 8, y is 142.
        val popupY = anchorBounds.top
            .minus(popupContentSize.height)
            .minus(marginPx)

        // If the popup is wider than the window, the upper bound becomes 0, so x is 0. Y is only
        // clamped at 0, so near the top the popup may cover the anchor.
        return IntOffset(
            x = popupX.coerceIn(
                0,
                (windowSize.width - popupContentSize.width)
                    .coerceAtLeast(0)
            ),
            y = popupY.coerceAtLeast(0)
        )
    }
}
