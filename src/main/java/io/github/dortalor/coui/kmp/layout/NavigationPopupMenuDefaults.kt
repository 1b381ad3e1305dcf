/*
 * Holds the fixed dimensions for navigation popup menu rows and a position provider that places
 * the menu next to its anchor. The provider first picks a horizontal position from the layout
 * direction and clamps it into the window. It then chooses a vertical position by trying below the
 * anchor, then above it, then a clamped fallback.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.PopupPositionProvider

/**
 * Sizing and positioning primitives for COUI navigation popup menus.
 */
object NavigationPopupMenuDefaults {
    val ItemVerticalPadding: Dp = 12.dp
    val ItemHorizontalPadding: Dp = 16.dp
    val MinWidth: Dp = 208.dp
    val MaxHeight: Dp = 324.dp
    val HorizontalMargin: Dp = 16.dp
    val VerticalMargin: Dp = 8.dp

    /**
     * Anchors list menus below the anchor, aligned to its end edge, and flips
     * above the anchor only when there is not enough room below; if neither
     * fits, the menu is clamped inside the window.
     */
    val PositionProvider: PopupPositionProvider = object : PopupPositionProvider {
        override val margins: PaddingValues = PaddingValues(
            horizontal = HorizontalMargin,
            vertical = VerticalMargin,
        )

        override fun calculatePosition(
            anchorBounds: IntRect,
            windowBounds: IntRect,
            layoutDirection: LayoutDirection,
            popupContentSize: IntSize,
            popupMargin: IntRect,
            alignment: PopupPositionProvider.Align,
        ): IntOffset {
            val menuWidth = popupContentSize.width
            val menuHeight = popupContentSize.height

            // In Ltr the menu's right edge sits popupMargin.right inside the anchor's right edge.
            // For example, anchor right 1000, margin 48 and width 600 give 352. In Rtl the menu's
            // left edge sits popupMargin.left inside the anchor's left edge.
            val preferredX = if (layoutDirection == LayoutDirection.Ltr) {
                anchorBounds.right - popupMargin.right - menuWidth
            } else {
                anchorBounds.left + popupMargin.left
            }
            // If the menu is wider than the window, maxX falls back to windowBounds.left, so
            // coerceIn never gets an inverted range and the menu starts at the window's left edge.
            val maxX = maxOf(windowBounds.left, windowBounds.right - menuWidth)
            val x = preferredX.coerceIn(windowBounds.left, maxX)

            val below = anchorBounds.bottom + popupMargin.bottom
            val above = anchorBounds.top - popupMargin.top - menuHeight
            // Below is used whenever the whole menu fits: below 224 plus height 900 stays within
            // bottom 2000. The fallback puts the menu's bottom on the window bottom, or its top on
            // the window top if the menu is taller than the window.
            val y = when {
                below + menuHeight <= windowBounds.bottom -> below
                above >= windowBounds.top -> above
                else -> maxOf(windowBounds.top, windowBounds.bottom - menuHeight)
            }

            return IntOffset(x, y)
        }
    }
}
