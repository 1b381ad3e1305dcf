/*
 * Supplies its row handle as layout parent data, replacing whatever value an outer modifier set.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.layout.ParentDataModifier
import androidx.compose.ui.unit.Density

internal class PopupListItemParentData(
    val handle: PopupListItemHandle,
) : ParentDataModifier {
    override fun Density.modifyParentData(parentData: Any?): Any = this@PopupListItemParentData
}
