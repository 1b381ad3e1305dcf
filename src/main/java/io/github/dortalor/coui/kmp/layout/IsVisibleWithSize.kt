/*
 * Treats a popup as visible only when its show flag is set and its measured size is not exactly
 * zero by zero, so IntSize(0, 40) still counts.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.ui.unit.IntSize

internal fun isVisibleWithSize(popupState: Pair<IntSize, Boolean>): Boolean {
    val (popupSize, showPopup) = popupState
    return popupSize != IntSize.Zero && showPopup
}
