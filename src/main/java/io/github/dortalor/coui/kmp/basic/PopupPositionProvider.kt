package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

/** Places a list popup relative to its anchor, within the window. */
interface PopupPositionProvider {
    /**
     * The popup's top-left in window coordinates, for an anchor at [anchorBounds] in a window
     * of [windowBounds]; [popupMargin] is [margins] in pixels.
     */
    fun calculatePosition(
        anchorBounds: IntRect,
        windowBounds: IntRect,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
        popupMargin: IntRect,
        alignment: Align,
    ): IntOffset

    /** Horizontal margins keep the popup from the window sides; vertical ones from the anchor. */
    val margins: PaddingValues

    /**
     * Which side of the anchor the popup lines up with. [Start] and [End] align its side edges;
     * the Top and Bottom ones also put it below or above the anchor.
     */
    enum class Align {
        Start, End, TopStart, TopEnd, BottomStart, BottomEnd
    }
}
