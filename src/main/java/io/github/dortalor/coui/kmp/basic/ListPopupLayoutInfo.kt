package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.IntRect

/** Which side of its anchor a popup opened on. */
@Immutable
data class PopupLayoutPosition(
    val showBelow: Boolean,
    val showAbove: Boolean,
    val alignEnd: Boolean,
)

/**
 * Where a list popup may go and how it animates: the usable [windowBounds], the [popupMargin] in
 * pixels, the origin it scales from in the window ([localTransformOrigin]) and within itself
 * ([transformOrigin]), and the side of the anchor it opened on.
 */
@Immutable
data class ListPopupLayoutInfo(
    val windowBounds: IntRect,
    val popupMargin: IntRect,
    val localTransformOrigin: TransformOrigin,
    val transformOrigin: TransformOrigin,
    val popupLayoutPosition: PopupLayoutPosition,
)
