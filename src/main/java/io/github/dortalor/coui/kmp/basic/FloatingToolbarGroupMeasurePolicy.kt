/*
 * Lays out a row of floating-toolbar items in a Compose measure pass, showing as many items as fit
 * and handing the rest to the overflow holder. Each child is measured unbounded and keyed by its
 * entry, with any extra trailing child keyed as the overflow slot. The shown keys are passed to
 * the animator's update call, and the animator's phase then picks one of two paths. Phase 0 lays
 * out the committed keys in a row. Any other phase derives each item's offset, scale and alpha
 * from the animator's progress and gap scale. Intrinsic sizes come from the same shown-count rule.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * 工具栏组的布局，按 [FloatingToolbarItemsAnimator] 的阶段分两条路：
 * - idle：按 animator.committed 中仍在场的项依次摆放。
 * - 变化中：几何由 animator 的 progress / gapScale 每帧派生，插入/删除项按 scale 缩放并淡入淡出。
 *
 * 放不下的项作为溢出项交给 [FloatingToolbarOverflowHolder]。
 */
private class FloatingToolbarGroupMeasurePolicy(
    private val entries: List<FloatingToolbarItemEntry>,
    private val liveKeys: List<Any>,
    private val items: List<FloatingToolbarItem>,
    private val animator: FloatingToolbarItemsAnimator,
    private val holder: FloatingToolbarOverflowHolder,
    private val toolbarWidth: Int,
    private val animate: Boolean
) : MeasurePolicy {

    /**
     * Children are matched to keys by position: the first entries.size measurables take their
     * entry keys and any later child gets FloatingToolbarOverflowKey, so child order must follow
     * entries with the overflow child last.
     */
    private fun keyAt(i: Int): Any =
        if (i < entries.size) entries[i].key else FloatingToolbarOverflowKey

    /**
     * Sums the keys' widths, the spacing between them and the inset on both sides; keys missing
     * from the map count as 0. Example: widths 40 and 40, spacing 8, inset 12 gives 24 + 80 + 8 =
     * 112.
     */
    private fun MeasureScope.widthOf(
        spacingPx: Int,
        map: Map<Any, Placeable>,
        keys: List<Any>,
        inset: Int
    ): Int {
        // An empty list is 0 wide, without the two insets.
        if (keys.isEmpty()) return 0
        var w = inset * 2
        for (k in keys) w += map[k]?.width ?: 0
        w += spacingPx * (keys.size - 1)
        return w
    }

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        val spacingPx = FloatingToolbarDefaults.ItemSpacing.roundToPx()
        // 单项时胶囊不应有左右内边距（紧贴图标）
        val innerPadPx = if (liveKeys.size > 1) FloatingToolbarDefaults.CapsuleInnerPadding.roundToPx() else 0
        // Children are measured with empty Constraints, so widths are unconstrained; if two
        // children share a key, toMap keeps the later one.
        val map = measurables.mapIndexed { i, m -> keyAt(i) to m.measure(Constraints()) }.toMap()
        val overflowW = map[FloatingToolbarOverflowKey]?.width ?: 0
        // Inner padding on both sides is taken off the available width; unbounded width uses
        // Long.MAX_VALUE / 4 as the limit.
        val maxWPx = if (constraints.hasBoundedWidth) (constraints.maxWidth - innerPadPx * 2).toLong() else Long.MAX_VALUE / 4
        val widths = IntArray(liveKeys.size) { map[liveKeys[it]]?.width ?: 0 }
        // idle 与变化中两条路都需要 hidden。
        val shownCount = floatingToolbarShownCount(widths, overflowW, spacingPx, maxWPx, FloatingToolbarDefaults.MaxVisibleItems)
        // When not every live key fits, the shown list is the first shownCount keys plus the
        // overflow key, and hidden is the tail of items from the same index, so items must line up
        // with liveKeys.
        val displayKeys = if (shownCount < liveKeys.size) liveKeys.subList(0, shownCount) + FloatingToolbarOverflowKey else liveKeys
        val hidden = if (shownCount < liveKeys.size) items.subList(shownCount, items.size).toList() else emptyList()
        // The boolean argument is true when the new row, with its inset, is at least as wide as
        // the committed row with the committed inset.
        animator.update(displayKeys, innerPadPx, widthOf(spacingPx, map, displayKeys, innerPadPx) >= widthOf(spacingPx, map, animator.committed, animator.committedInset), toolbarWidth, animate)

        // Height is at least the capsule height, and each child is centred vertically inside it.
        val contentHeight = maxOf(
            FloatingToolbarDefaults.CapsuleHeight.roundToPx(),
            map.values.maxOfOrNull { it.height } ?: 0
        )

        if (animator.phaseNow == 0) {
            // idle：摆放 animator.committed 中仍在场的项。
            val settled = animator.committed.filter { it in map.keys }
            val inset = animator.committedInset

            return layout((widthOf(spacingPx, map, settled, inset)).coerceAtMost(constraints.maxWidth), contentHeight) {
                // hiddenItems is assigned in the placement block, so the holder changes when
                // placement runs, not when measuring.
                holder.hiddenItems = hidden
                var x = inset
                settled.forEach { k ->
                    val p = map.getValue(k)
                    p.placeRelative(x, (contentHeight - p.height) / 2)
                    x += p.width + spacingPx
                }
            }
        }
        return layoutChange(
            placeables = map,
            spacingPx = spacingPx,
            contentHeight = contentHeight,
            constraints = constraints,
            hidden = hidden
        )
    }

    /**
     * 变化中的布局：按 animator 的阶段、progress 与 gapScale 计算每项的横向位置与缩放，
     * 宽度取首尾真实项之间的跨度并钳到约束内。
     */
    private fun MeasureScope.layoutChange(
        placeables: Map<Any, Placeable>,
        spacingPx: Int,
        contentHeight: Int,
        constraints: Constraints,
        hidden: List<FloatingToolbarItem>
    ): MeasureResult {
        val animating = animator.animating
        val n = animating.size
        // With nothing animating, the layout has zero width but the hidden items are still
        // published.
        if (n == 0) return layout(0, contentHeight) { holder.hiddenItems = hidden }

        val isPhase2 = animator.phaseNow == 2
        // Outside phase 2 the progress is taken as 0, so the geometry matches the start of the
        // change.
        val progress = if (isPhase2) animator.progress.value else 0f
        val t = progress.coerceIn(0f, 1f)

        val gapDir = if (animator.gapEnlarging) 1f else -1f
        val gapFactor = gapDir * animator.gapScale.value
        // 当前槽间距（含 gapScale 的放大/收缩）
        val gap = (gapFactor + 1f) * spacingPx

        val inset = if (isPhase2)
            (animator.insetFrom + (animator.insetTo - animator.insetFrom) * t).roundToInt()
        else animator.insetFrom

        // 游标初值：按 idle 项数把间距变化量对半分到两侧。
        var cursor = inset - spacingPx * gapFactor * (animator.idleCount - 1) / 2f
        val xs = FloatArray(n)
        val scales = FloatArray(n)

        for (i in 0 until n) {
            val k = animating[i]
            val w = placeables[k]?.width ?: 0
            // 0 = 固定项，1 = 插入项，其余为删除项
            val role = animator.roles[k] ?: 0
            val sc: Float
            val halfExt: Float
            // Before phase 2, inserted items sit at scale 0 and the rest at 1. In phase 2,
            // inserted items follow progress and removed ones follow 1 - progress. Scale is
            // floored at 0, while halfExt can go negative.
            if (!isPhase2) {
                sc = if (role == 1) 0f else 1f
                halfExt = 1f
            } else if (role == 0) {
                sc = 1f
                halfExt = 1f
            } else {
                halfExt = if (role == 1) progress else 1f - progress
                sc = maxOf(0f, halfExt)
            }
            // Each side gets half the gap, scaled; gap 12 at scale 0.5 gives 3 px per side.
            var extent = sc * gap / 2f
            if (halfExt < 0f) extent = halfExt * 5f * gap

            // 首/尾变动项只在一侧随 t 展开或收拢。
            var lead = extent
            var trail = extent
            // These cases are tested in order, so a key matching several gets only the first one.
            if (k == animator.appearingFirst) {
                lead = (1f - t) * extent
            } else if (k == animator.disappearingFirst) {
                lead = extent * t
            } else if (k == animator.appearingLast) {
                trail = (1f - t) * extent
            } else if (k == animator.disappearingLast) {
                trail = extent * t
            }

            val left = cursor + lead
            // 首项前不留间距
            val xStart = if (i == 0) left - lead else left
            // 缩放以自身中心为基准，按 (1-scale) 自居中。
            xs[i] = xStart - (1f - sc) * w / 2f
            scales[i] = sc
            // The cursor moves past the visible width plus the trailing space.
            cursor = xStart + (w * sc + trail)
            if (i == n - 1 && halfExt < 0f) {
                xs[i] = xs[i] + trail
            }
        }

        // 取首尾真实项的可见边缘作为容器宽度与绘制偏移。
        val wf = placeables[animating[0]]?.width ?: 0
        val wl = placeables[animating[n - 1]]?.width ?: 0
        val sf = scales[0]
        val sl = scales[n - 1]
        // This is the first item's visible left edge minus the inset; subtracting it when placing
        // puts that edge at the inset.
        val springFirstOff = xs[0] + wf * maxOf(0f, 1f - sf) / 2f - inset
        // At scale 0 or below this takes the last item's centre; otherwise it takes its visible
        // right edge.
        val underlyingTail = if (sl <= 0f) xs[n - 1] + wl * (1f - sl) / 2f
        else xs[n - 1] + wl - wl * (1f - sl) / 2f
        val springLastOff = underlyingTail + inset
        // The width is rounded up; edges at 8 and 120.3 give 113.
        val springW = ceil(springLastOff - springFirstOff).toInt()
        // 发给框架的宽度钳到约束内
        val outW = springW.coerceIn(0, constraints.maxWidth)
        return layout(outW, contentHeight) {
            holder.hiddenItems = hidden
            for (i in 0 until n) {
                val p = placeables[animating[i]] ?: continue
                val s = scales[i]
                // Alpha follows the scale, clamped to [0, 1].
                p.placeRelativeWithLayer(
                    (xs[i] - springFirstOff).roundToInt(),
                    (contentHeight - p.height) / 2
                ) { scaleX = s; scaleY = s; alpha = s.coerceIn(0f, 1f) }
            }
        }
    }


    /**
     * Treats the measurables as lined up with liveKeys and the last one as the overflow child. It
     * passes a very large limit instead of a constraint. Example: two shown widths of 40, spacing
     * 8 and padding 12 give 80 + 8 + 24 = 112.
     */
    private fun IntrinsicMeasureScope.naturalWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int
    ): Int {
        val spacingPx = FloatingToolbarDefaults.ItemSpacing.roundToPx()
        val innerPadPx = if (liveKeys.size > 1) FloatingToolbarDefaults.CapsuleInnerPadding.roundToPx() else 0
        val n = liveKeys.size
        val widths = IntArray(n) { measurables.getOrNull(it)?.maxIntrinsicWidth(height) ?: 0 }
        val overflowW = measurables.lastOrNull()?.maxIntrinsicWidth(height) ?: 0
        var total = 0
        val shownCount = floatingToolbarShownCount(widths, overflowW, spacingPx, Long.MAX_VALUE / 4, FloatingToolbarDefaults.MaxVisibleItems)
        for (i in 0 until shownCount) total += widths[i]
        var count = shownCount
        // The overflow child's width and slot are added only when some live items are not shown.
        if (shownCount < liveKeys.size) { total += overflowW; count++ } // 溢出项也计入宽度
        if (count == 0) return 0
        return total + spacingPx * (count - 1) + innerPadPx * 2
    }

    private fun IntrinsicMeasureScope.naturalHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int
    ): Int {
        val capsuleHeightPx = FloatingToolbarDefaults.CapsuleHeight.roundToPx()
        return maxOf(capsuleHeightPx, measurables.maxOfOrNull { it.maxIntrinsicHeight(width) } ?: 0)
    }

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int
    ): Int = naturalWidth(measurables, height)

    /**
     * The minimum intrinsic width is the same as the maximum.
     */
    override fun IntrinsicMeasureScope.minIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int
    ): Int = naturalWidth(measurables, height)


    override fun IntrinsicMeasureScope.maxIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int
    ): Int =
        naturalHeight(measurables, width)

    /**
     * The minimum intrinsic height is the same as the maximum.
     */
    override fun IntrinsicMeasureScope.minIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int
    ): Int =
        naturalHeight(measurables, width)

}
