/*
 * Sizes a child to a grid-based width worked out from the window and the parent. measure reads the
 * window container size from LocalWindowInfo and passes both widths and the grid settings to
 * PercentWidthDefaults.resolve. Depending on mode, it then either remeasures the child at the
 * resolved content width or insets the child by the resolved leading and trailing padding.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

/**
 * ============================================================================
 * KMP 跨端核心：基于 Node 的 Modifier
 * ============================================================================
 *
 * 通过 `LocalWindowInfo` 的 `containerSize` 获取窗口尺寸，按栅格计算内容宽度，
 * 并以重新测量或内边距的方式应用到子项。
 */
internal class PercentWidthNode(
    var gridNumber: Int,
    var type: PercentWidthType,
    var marginType: GridMarginType,
    var mode: PercentWidthMode,
    var parentChildHierarchy: Boolean,
) : Modifier.Node(), LayoutModifierNode, CompositionLocalConsumerModifierNode {

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints,
    ): MeasureResult {
        // 提前检查约束，如果本身是无界宽度，直接放行不计算
        if (!constraints.hasBoundedWidth) {
            // With unbounded width there is no parent width to resolve against, so the child keeps
            // the incoming constraints and this node takes exactly the child's size.
            val placeable = measurable.measure(constraints)
            return layout(placeable.width, placeable.height) {
                placeable.placeRelative(0, 0)
            }
        }

        // currentValueOf can read a composition local during measure because this node implements
        // CompositionLocalConsumerModifierNode.
        val windowInfo = currentValueOf(LocalWindowInfo)
        val screenSize = windowInfo.containerSize

        // 兼容性保底：如果在某些特殊环境下 containerSize 为 0，则回退使用 maxWidth
        val effectiveScreenWidthPx = screenSize.width
        val maxWidthDp = constraints.maxWidth.toDp()
        // The parent max width serves as parentWidth and as the fallback window width; for
        // example, a container width of 0 with maxWidth 360 px at density 1 gives 360.dp.
        val screenWidthDp = if (effectiveScreenWidthPx > 0) effectiveScreenWidthPx.toDp() else maxWidthDp
        // A zero container height is passed as 0.dp and has no fallback.
        val screenHeightDp = if (screenSize.height > 0) screenSize.height.toDp() else 0.dp

        // 2. 执行核心布局计算
        val resolved = PercentWidthDefaults.resolve(
            parentWidth = maxWidthDp,
            windowWidth = screenWidthDp,
            windowHeight = screenHeightDp,
            gridNumber = gridNumber,
            type = type,
            marginType = marginType,
            parentChildHierarchy = parentChildHierarchy
        )

        // 3. 辅助函数：以目标宽度重新测量子项
        fun measureChild(width: Int): Placeable {
            // 将宽度夹紧到父级允许的范围内
            val safeWidth = width.coerceIn(0, constraints.maxWidth)
            // Min and max are both set to the clamped value, so the child gets exactly that width
            // even when resolve asked for more than the parent allows.
            return measurable.measure(
                constraints.copy(
                    minWidth = safeWidth,
                    maxWidth = safeWidth
                )
            )
        }

        // 4. 根据模式选择应对方案
        return when (mode) {
            PercentWidthMode.Remeasure -> {
                val contentWidthPx = resolved.contentWidth.roundToPx()

                val placeable = measureChild(contentWidthPx)
                // The node reports the child's own width here, so it can be narrower than the
                // parent and sits at x 0.
                layout(placeable.width, placeable.height) {
                    placeable.placeRelative(0, 0)
                }
            }

            PercentWidthMode.Padding -> {
                val parentWidth: Int = constraints.maxWidth
                // Start is clamped first and end is clamped to what remains, so the target is
                // never negative; for example, maxWidth 400 with 24 px on each side gives
                // available 376, end 24 and target 352.
                val paddingStartPx = resolved.leadingPadding.roundToPx().coerceIn(0, parentWidth)
                val paddingEndPx = resolved.trailingPadding.roundToPx()
                val availableSpace: Int = parentWidth - paddingStartPx
                val safeEndPx = paddingEndPx.coerceIn(0, availableSpace)

                val targetWidth = availableSpace - safeEndPx

                // 使用 copy 确保原 min 约束不超过目标宽度
                val placeable = measurable.measure(
                    constraints.copy(
                        minWidth = constraints.minWidth.coerceAtMost(targetWidth),
                        maxWidth = targetWidth
                    )
                )
                // Unlike Remeasure, this mode reports the full parent max width and leaves the
                // padding as empty space around the child.
                layout(parentWidth, placeable.height) {
                    placeable.placeRelative(paddingStartPx, 0)
                }
            }
        }
    }
}
