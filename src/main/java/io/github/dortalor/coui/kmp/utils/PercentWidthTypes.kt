package io.github.dortalor.coui.kmp.utils

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.unit.Dp

/** Which content the percent width is for; lists and card lists get extra padding on each side. */
enum class PercentWidthType {
    Default,
    List,
    CardList,
}

/** Which of the grid's two margins, as [COUILayoutGrid.MarginType], the layout keeps to. */
enum class GridMarginType {
    Large,
    Small,
}

/** How [percentWidth] applies the resolved width to its content. */
enum class PercentWidthMode {
    /** The content is measured at exactly the resolved width, and the node takes that width. */
    Remeasure,

    /** The node keeps the parent's width and insets the content by the resolved paddings. */
    Padding,
}

/** Width and side paddings resolved by [PercentWidthDefaults.resolve]. */
data class PercentWidthResult(
    val contentWidth: Dp,
    val leadingPadding: Dp,
    val trailingPadding: Dp,
)

/**
 * Data-class equality means an unchanged set of arguments skips update on recomposition.
 */
internal data class PercentWidthElement(
    private val gridNumber: Int,
    private val type: PercentWidthType,
    private val marginType: GridMarginType,
    private val mode: PercentWidthMode,
    private val parentChildHierarchy: Boolean,
) : ModifierNodeElement<PercentWidthNode>() {
    override fun create(): PercentWidthNode =
        PercentWidthNode(gridNumber, type, marginType, mode, parentChildHierarchy)

    override fun update(node: PercentWidthNode) {
        // A changed argument only needs a new measure pass; the node reads them on each measure.
        if (node.gridNumber != gridNumber || node.type != type || node.marginType != marginType ||
            node.mode != mode || node.parentChildHierarchy != parentChildHierarchy
        ) {
            node.gridNumber = gridNumber
            node.type = type
            node.marginType = marginType
            node.mode = mode
            node.parentChildHierarchy = parentChildHierarchy
            node.invalidateMeasurement()
        }
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "percentWidth"
        properties["gridNumber"] = gridNumber
        properties["type"] = type
        properties["marginType"] = marginType
        properties["mode"] = mode
        properties["parentChildHierarchy"] = parentChildHierarchy
    }
}
