/*
 * Measures and places a floating toolbar's groups across the full incoming max width, and expects
 * measurables to match slots one-to-one by index. Groups not being removed are measured together
 * within the width left after side padding, then given planned x positions by the arrangement.
 * Groups being removed are measured and placed separately. Inside placement,
 * groupsState.beginPlacement runs before each placeGroup call, and placeGroup turns a planned x
 * into the x actually used.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope

internal class FloatingToolbarMeasurePolicy(
    private val sidePadding: Dp,
    private val slots: List<FloatingToolbarGroupSlot>,
    private val defaultWindowInsetsPadding: Boolean,
    private val navigationBars: WindowInsets,
    private val captionBar: WindowInsets,
    private val groupArrangement: FloatingToolbarGroupArrangement,
    private val groupsState: FloatingToolbarGroupsState,
    private val visible: Boolean,
    private val scope: CoroutineScope,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val totalWidth = constraints.maxWidth
        val sidePaddingPx = sidePadding.roundToPx()
        // Clamped at zero so oversized padding cannot give a negative width; maxWidth 100 with
        // 60px padding gives 0, not -20.
        val availableWidth = max(0, totalWidth - sidePaddingPx * 2)
        val spacingPx = FloatingToolbarDefaults.MinGroupSpacing.roundToPx()
        val normalIndices = slots.indices.filter { !slots[it].isRemoving }
        val groups =
            measureFloatingToolbarGroups(
                normalMeasurables = normalIndices.map { measurables[it] },
                availableWidth = availableWidth,
                spacingPx = spacingPx,
                minWidthPx = FloatingToolbarDefaults.MinGroupWidth.roundToPx(),
            )
        // 已删除组按 allottedWidth 测量；没有绘制位置时在可用区中水平居中，
        // 不参与 groupArrangement 的位置规划。
        val removedPlaced =
            slots
                .indices
                .filter { slots[it].isRemoving }
                .map { index ->
                    val sw = groupsState.allottedWidth(slots[index].id) ?: availableWidth
                    // A removed group keeps the width it was last allotted, or takes the whole
                    // available width when none is recorded.
                    index to measurables[index].measure(Constraints(maxWidth = max(0, sw)))
                }
        val groupHeight = groups.maxOfOrNull { it.placeable.height } ?: 0
        // Row height is the tallest child from either set, but never below the minimum height.
        val height =
            max(
                FloatingToolbarDefaults.MinHeight.roundToPx(),
                max(groupHeight, removedPlaced.maxOfOrNull { it.second.height } ?: 0),
            )
        // Bottom insets are added below the row only, so children stay centred in the upper
        // height.
        val bottomPx =
            if (defaultWindowInsetsPadding) {
                navigationBars.getBottom(this) + captionBar.getBottom(this)
            } else {
                0
            }
        val positions =
            floatingToolbarGroupPositions(
                groupWidths = groups.map { it.placeable.width },
                leftPadding = sidePaddingPx,
                availableWidth = availableWidth,
                spacingPx = spacingPx,
                arrangement = groupArrangement,
            )
        return layout(totalWidth, height + bottomPx) {
            val normalIds = normalIndices.map { slots[it].id }
            // The ids are in the same order as groups and positions, so each index pairs a group
            // with its planned x.
            val frame = groupsState.beginPlacement(normalIds, totalWidth, visible)
            groups.forEachIndexed { index, group ->
                val x = groupsState.placeGroup(normalIds[index], positions[index], group.allotted, frame, scope)
                // Centred vertically: row height 56 with a 40px child gives y 8.
                group.placeable.placeRelative(x, (height - group.placeable.height) / 2)
            }
            removedPlaced.forEach { (index, placeable) ->
                val x = groupsState.drawnX(slots[index].id)
                    ?: (sidePaddingPx + (availableWidth - placeable.width) / 2)
                placeable.placeRelative(x, (height - placeable.height) / 2)
            }
        }
    }
}
