package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.layout.ParentDataModifier
import androidx.compose.ui.unit.Density

/**
 * Parent-data marker that passes a **lazy** cell provider from a horizontal popup row
 * to its layout parent.
 */
internal class PopupHorizontalRowParentData(
    val cells: () -> List<PopupListItemHandle>,
) : ParentDataModifier {
    /**
     * Returns itself and discards any incoming parent data; the parent calls `cells` only when it
     * needs the list.
     */
    override fun Density.modifyParentData(parentData: Any?): Any = this@PopupHorizontalRowParentData
}
