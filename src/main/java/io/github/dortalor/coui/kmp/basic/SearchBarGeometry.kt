/*
 * Keeps the search bar's measured input and action-slot geometry; only rowRootX is snapshot state,
 * so writes to the other fields do not trigger recomposition.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

@Stable
internal class SearchBarGeometry {
    var inputRect: Rect = Rect.Zero

    var actionSlotOrigin: Offset = Offset.Zero

    var actionLocalRect: Rect = Rect.Zero

    /**
     * Starts as NaN until a value is set.
     */
    private val rowRootXState = mutableFloatStateOf(Float.NaN)

    /**
     * Offsets the local rect by the slot origin, e.g. local (0,0,10,10) with origin (5,2) gives
     * (5,2,15,12).
     */
    val actionRect: Rect get() = actionLocalRect.translate(actionSlotOrigin)

    var rowRootX: Float
        get() = rowRootXState.floatValue
        set(value) {
            rowRootXState.floatValue = value
        }

    var actionSlotWidth: Int = 0
}
