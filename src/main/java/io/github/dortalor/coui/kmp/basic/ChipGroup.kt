/*
 * Lays out chips in a wrapping flow, or in one unbounded row when singleLine is set, and can cap
 * the number of rows while collapsed, with an expand or collapse chevron chip added after the last
 * visible chip. Layout measures the caller's chips and the two control buttons as separate slots.
 * flowRows counts the natural rows, and a single pass then gives each chip a position, stopping
 * early in collapsed mode so the button still fits. ChipGroupMotion outlives recompositions and is
 * synced by key during placement. Each result drives a graphics layer's offset, alpha and scale,
 * and a button click changes state.collapsed only while motion reports that button as shown.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp

/**
 * Critically damped spring used by animateContentSize, so the group's bounds resize without
 * overshoot.
 */
private val ChipGroupSizeSpring = spring<IntSize>(
    dampingRatio = Spring.DampingRatioNoBouncy,
    stiffness = 322.27f,
)

/**
 * Spring for chip movement, with a visibility threshold of half a pixel on each axis, matching
 * ChipGroupOffsetVisibilityThreshold.
 */
internal val ChipGroupMoveSpring = spring(
    dampingRatio = Spring.DampingRatioNoBouncy,
    stiffness = 438.65f,
    visibilityThreshold = Offset(1f, 1f) * 0.5f,
)

/**
 * Stiffer no-bounce spring for fading, so fades settle faster than moves.
 */
internal val ChipGroupFadeSpring = spring(
    dampingRatio = Spring.DampingRatioNoBouncy,
    stiffness = 986.96f,
    visibilityThreshold = ChipGroupFadeVisibilityThreshold,
)

internal const val ChipGroupAppearScale = 0.8f

internal val ChipGroupOffsetVisibilityThreshold = Offset(0.5f, 0.5f)

internal const val ChipGroupFadeVisibilityThreshold = 0.001f

@Composable
public fun ChipGroup(
    modifier: Modifier = Modifier,
    state: ChipGroupState = rememberChipGroupState(),
    singleLine: Boolean = false,
    collapsable: Boolean = false,
    collapsedMaxRows: Int = ChipGroupDefaults.collapsedMaxRows,
    horizontalSpacing: Dp = ChipGroupDefaults.horizontalSpacing,
    verticalSpacing: Dp = ChipGroupDefaults.verticalSpacing,
    collapseButtonColors: ChipColors = ChipDefaults.chipColors(),
    animationsEnabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    // 单行本身无溢出态，不会插入展开/折叠按钮。
    // collapsedMaxRows 小于等于 0 会关闭折叠能力。
    val allowCollapse = collapsable && !singleLine && collapsedMaxRows > 0
    // Read in the composable body, and the measure lambda below captures this value.
    val collapsed = state.collapsed
    val scope = rememberCoroutineScope()
    // Remembered once per ChipGroup, so placement and animation data from the previous layout are
    // still there on the next pass.
    val motion = remember { ChipGroupMotion() }

    Layout(
        modifier = modifier.animateContentSize(animationSpec = ChipGroupSizeSpring),
        contents = listOf(
            // 0: 用户原本放进 ChipGroup 的 Chip；1: 库内部追加的溢出控制按钮。
            // 使用 MultiContentMeasurePolicy 可以把两组内容分开测量，不污染原始 slot 内容。
            content,
            {
                // When collapsing is not allowed this slot emits nothing, so both buttons measure
                // as null and canExpand stays false.
                if (allowCollapse) {
                    // Keyed on motion and state, so the click lambda keeps the same identity
                    // across recompositions.
                    val onExpand = remember(motion, state) {
                        {
                            // 仅当展开按钮当前可见时才响应点击。
                            if (motion.isShown(ChipGroupExpandButtonKey)) state.collapsed = false
                        }
                    }
                    // The expand button is always slot index 0 and is composed even when it is not
                    // chosen; sync receives a null position for it in that case.
                    IconChip(
                        onClick = onExpand,
                        colors = collapseButtonColors,
                        icon = {
                            Image(
                                imageVector = ChipExpandIcon,
                                contentDescription = null,
                                modifier = Modifier.size(8.dp),
                            )
                        },
                    )
                    // Mirrors onExpand for the collapse button at slot index 1.
                    val onCollapse = remember(motion, state) {
                        {
                            if (motion.isShown(ChipGroupCollapseButtonKey)) state.collapsed = true
                        }
                    }
                    IconChip(
                        onClick = onCollapse,
                        colors = collapseButtonColors,
                        icon = {
                            Image(
                                imageVector = ChipCollapseIcon,
                                contentDescription = null,
                                modifier = Modifier.size(8.dp),
                            )
                        },
                    )
                }
            },
        ),
    ) { (itemMeasurables, buttonMeasurables), constraints ->
        val hSpacing = horizontalSpacing.roundToPx()
        val vSpacing = verticalSpacing.roundToPx()
        // In single-line mode the wrap width is unbounded, so nothing wraps, yet children are
        // still measured against the parent's maxWidth.
        val maxWidth = if (singleLine) Int.MAX_VALUE else constraints.maxWidth

        // Children get zero minimums, an unbounded height and the parent's max width.
        val childConstraints = Constraints(maxWidth = constraints.maxWidth)
        val measuredItems = itemMeasurables.map { it.measure(childConstraints) }
        val expandButton = buttonMeasurables.getOrNull(0)?.measure(childConstraints)
        val collapseButton = buttonMeasurables.getOrNull(1)?.measure(childConstraints)

        // Row count without any button. Example: widths 100, 100, 100 with spacing 8 in 250 gives
        // rows of 100+8+100 and then 100, so 2 rows.
        val naturalRows = flowRows(measuredItems, maxWidth = maxWidth, spacing = hSpacing)
        // The button appears only when the chips really need more rows than the limit, so a group
        // that already fits shows neither chevron.
        val canExpand = allowCollapse &&
            expandButton != null &&
            collapseButton != null &&
            naturalRows > collapsedMaxRows
        // Collapsed shows the expand chevron, expanded shows the collapse chevron.
        val controlButton = when {
            !canExpand -> null
            collapsed -> expandButton
            else -> collapseButton
        }

        val itemPositions = arrayOfNulls<IntOffset>(measuredItems.size)
        var x = 0
        var y = 0
        var row = 0
        var rowHeight = 0
        var contentWidth = 0

        for (index in measuredItems.indices) {
            val item = measuredItems[index]
            // The x > 0 check puts an over-wide chip alone at the start of a row instead of
            // wrapping forever.
            if (x > 0 && x + item.width > maxWidth) {
                // Once a wrap reaches row index collapsedMaxRows while collapsed, the loop stops
                // and the remaining chips keep null positions.
                row++
                if (canExpand && collapsed && row >= collapsedMaxRows) break
                y += rowHeight + vSpacing
                x = 0
                rowHeight = 0
            }
            // On the last allowed row, a chip is placed only if the button still fits after it.
            // Example: maxWidth 300, x 200, chip 60, spacing 8, button 40 gives 308, so the loop
            // stops and the button lands at x 200.
            if (canExpand && collapsed && row == collapsedMaxRows - 1 && controlButton != null) {
                val nextWidth = x + item.width + hSpacing + controlButton.width
                if (nextWidth > maxWidth) break
            }

            itemPositions[index] = IntOffset(x, y)
            rowHeight = maxOf(rowHeight, item.height)
            contentWidth = maxOf(contentWidth, x + item.width)
            // x includes the trailing spacing, so the next chip's fit check already counts the
            // gap.
            x += item.width + hSpacing
        }

        // The button follows the last placed chip and wraps to a new row only if it does not fit
        // there.
        val buttonPosition = controlButton?.let { button ->
            if (x > 0 && x + button.width > maxWidth) {
                y += rowHeight + vSpacing
                x = 0
                rowHeight = 0
            }
            IntOffset(x, y).also {
                rowHeight = maxOf(rowHeight, button.height)
                contentWidth = maxOf(contentWidth, x + button.width)
            }
        }

        val totalHeight = if (measuredItems.isEmpty() && buttonPosition == null) {
            0
        } else {
            y + rowHeight
        }
        // contentWidth is the widest right edge without trailing spacing, clamped into the
        // parent's bounds.
        val layoutWidth = constraints.constrainWidth(contentWidth)
        val layoutHeight = constraints.constrainHeight(totalHeight)

        // 用户 Chip 优先使用 layoutId 作为动画 key，否则使用索引。
        val itemKeys = itemMeasurables.mapIndexed { index, measurable ->
            measurable.layoutId ?: ChipGroupIndexKey(index)
        }

        // Positions are computed left to right; placeRelative mirrors them for RTL.
        val rtl = layoutDirection == LayoutDirection.Rtl
        // Compared with the previous pass to tell a parent width change from a content change.
        val availableWidth = constraints.maxWidth

        layout(layoutWidth, layoutHeight) {
            motion.observeRelayout()
            // 父容器宽度变化时直接跳到新位置，不播放动画。
            val animate = animationsEnabled && motion.hasLaidOut && motion.lastAvailableWidth == availableWidth
            // Set after animate is computed, so the first layout snaps into place.
            motion.hasLaidOut = true
            motion.lastAvailableWidth = availableWidth

            // Every chip is synced, including those cut off by the collapsed limit, which pass a
            // null position.
            measuredItems.forEachIndexed { index, placeable ->
                placeChipGroupItem(
                    placeable,
                    motion.sync(itemKeys[index], itemPositions[index], animate, scope),
                    rtl,
                )
            }
            // Each button receives buttonPosition only if it is the chosen control; otherwise it
            // is synced with null.
            expandButton?.let {
                placeChipGroupItem(
                    it,
                    motion.sync(
                        ChipGroupExpandButtonKey,
                        buttonPosition.takeIf { controlButton === expandButton },
                        animate,
                        scope,
                    ),
                    rtl,
                )
            }
            collapseButton?.let {
                placeChipGroupItem(
                    it,
                    motion.sync(
                        ChipGroupCollapseButtonKey,
                        buttonPosition.takeIf { controlButton === collapseButton },
                        animate,
                        scope,
                    ),
                    rtl,
                )
            }
            // Runs after every sync of this pass, with the current chip keys and whether the
            // buttons exist.
            motion.retain(itemKeys, expandButton != null)
        }
    }
}

/**
 * Skips an item that motion reports as not placed; otherwise places it at the motion's resting
 * position and applies its offset, alpha and scale inside the layer block.
 */
private fun Placeable.PlacementScope.placeChipGroupItem(
    placeable: Placeable,
    item: ChipGroupItemMotion,
    rtl: Boolean,
) {
    if (!item.isPlaced) return

    val position = item.position
    placeable.placeRelativeWithLayer(position.x, position.y) {
        val offset = item.offset
        // Layer translation is not mirrored by placeRelative, so the horizontal offset is negated
        // in RTL to move the same way as the position.
        translationX = if (rtl) -offset.x else offset.x
        translationY = offset.y
        // 单个 layer 同时承载位移和外观，避免每个 item 在移动与淡入淡出时额外重组。
        alpha = item.alpha
        scaleX = item.scale
        scaleY = item.scale
    }
}

// Motion keys of the two control buttons, and of a chip that has no layoutId (by its index).
internal object ChipGroupExpandButtonKey

internal object ChipGroupCollapseButtonKey

/**
 * A data class, so the same index gives an equal key across layouts.
 */
internal data class ChipGroupIndexKey(val index: Int)

// 按给定宽度计算自然换行后的行数。
private fun flowRows(chips: List<Placeable>, maxWidth: Int, spacing: Int): Int {
    /**
     * An empty list counts 0 rows, which never exceeds a positive collapsedMaxRows.
     */
    if (chips.isEmpty()) return 0
    var rows = 1
    var x = 0
    for (chip in chips) {
        // Uses the same wrap rule as the placement loop, so the counts agree.
        if (x > 0 && chip.width + x > maxWidth) {
            rows++
            x = 0
        }
        x += chip.width + spacing
    }
    return rows
}

/**
 * Keyed only on the two selection flags, so changing initialSelection or initialCollapsed later
 * does not recreate the state.
 */
@Composable
public fun rememberChipGroupState(
    singleSelection: Boolean = false,
    selectionRequired: Boolean = false,
    initialSelection: Set<Int> = emptySet(),
    initialCollapsed: Boolean = false,
): ChipGroupState = remember(singleSelection, selectionRequired) {
    ChipGroupState(singleSelection, selectionRequired, initialSelection, initialCollapsed)
}

/**
 * Built once, on first access.
 */
internal val ChipExpandIcon: ImageVector by lazy {
    chevronIcon("ChipExpand", "M4,6L8,10L12,6")
}

internal val ChipCollapseIcon: ImageVector by lazy {
    chevronIcon("ChipCollapse", "M12,10L8,6L4,10")
}

/**
 * One round-capped, round-joined stroke on a 16-unit viewport at 16dp; ChipGroup draws it at 8dp,
 * which is half size.
 */
private fun chevronIcon(name: String, pathData: String): ImageVector =
    ImageVector.Builder(
        name = name,
        defaultWidth = 16.dp,
        defaultHeight = 16.dp,
        viewportWidth = 16f,
        viewportHeight = 16f,
    ).apply {
        addPath(
            pathData = addPathNodes(pathData),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 0.933333f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        )
    }.build()
