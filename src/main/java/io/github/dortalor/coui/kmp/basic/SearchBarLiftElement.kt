/*
 * Compose compares these elements by both fields, since this is a data class, so an unchanged pair
 * leaves the node untouched, and a changed pair reaches the existing node through update instead
 * of rebuilding it.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.unit.Dp

/** Creates the [SearchBarLiftNode] of Modifier.searchBarLift and hands it new arguments. */
internal data class SearchBarLiftElement(
    private val expanded: Boolean,
    private val targetTop: Dp,
) : ModifierNodeElement<SearchBarLiftNode>() {
    override fun create(): SearchBarLiftNode = SearchBarLiftNode(expanded, targetTop)

    override fun update(node: SearchBarLiftNode) {
        node.update(expanded, targetTop)
    }

    /**
     * Shows both arguments to layout inspection tools under the modifier's name.
     */
    override fun InspectorInfo.inspectableProperties() {
        name = "searchBarLift"
        properties["expanded"] = expanded
        properties["targetTop"] = targetTop
    }
}
