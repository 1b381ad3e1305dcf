/*
 * Keeps toolbar groups on screen while they fade in or out, and slides groups that move to their
 * new horizontal place. slots() builds the display list from the incoming groups and what was
 * stored by the last commit(), so call slots() before commit() for the same frame. commit() turns
 * missing ids into fading entries, and drop() removes one of them. In each layout pass,
 * beginPlacement() runs first and placeGroup() then runs for each group, sharing the drawn-x and
 * offset maps.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.mutableStateMapOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * 工具栏 group 增删的淡出状态机。
 */
internal class FloatingToolbarGroupsState {
    /**
     * Items from the last commit, kept so that a group that has just vanished can still be drawn
     * while it fades.
     */
    private var lastItems: Map<Int, List<FloatingToolbarItem>> = emptyMap()
    /**
     * A Compose snapshot map, so reads of it in composition update when fades start or end.
     */
    private val removing = mutableStateMapOf<Int, List<FloatingToolbarItem>>()
    private var committedIds: List<Int> = emptyList()
    private var initialized = false

    fun slots(
        groups: List<Pair<Int, List<FloatingToolbarItem>>>,
        animate: Boolean
    ): List<FloatingToolbarGroupSlot> {
        val ids = groups.map { it.first }
        val slots = ArrayList<FloatingToolbarGroupSlot>(groups.size + removing.size)

        for ((id, items) in groups) {
            // A group is entering only after the first commit, and only if it was neither
            // committed nor fading; for example, committed [1,2] and groups [1,2,3] make group 3
            // entering.
            val enterFromNone = initialized && id !in committedIds && !removing.containsKey(id)
            slots += FloatingToolbarGroupSlot(
                id = id,
                items = items,
                isRemoving = false,
                isEntering = enterFromNone
            )
        }

        if (animate) {
            // Ids that were committed or still fading but are now absent; for example, committed
            // [1,2,3] and groups [1,3] add a removing slot for 2.
            val removingIds = (committedIds.filterNot { it in ids } + removing.keys.filterNot { it in ids })
                .toSet()
            for (id in removingIds) {
                val items = removing[id] ?: lastItems[id] ?: continue
                slots += FloatingToolbarGroupSlot(
                    id = id,
                    items = items,
                    isRemoving = true,
                    isEntering = false
                )
            }
        }

        if (slots.size > 1) {
            // Sorting by id puts fading slots back among the live ones at their old position.
            slots.sortBy { it.id }
        }
        return slots
    }

    fun commit(groups: List<Pair<Int, List<FloatingToolbarItem>>>, animate: Boolean) {
        val ids = groups.map { it.first }
        if (animate) {
            for (prevId in committedIds) {
                // Only groups that are not already fading are added, so a fading group keeps the
                // items it had when it first vanished.
                if (prevId !in ids && prevId !in removing) {
                    lastItems[prevId]?.let { removing[prevId] = it }
                }
            }
        } else if (removing.isNotEmpty()) {
            removing.clear()
        }
        for (id in ids) {
            // A group that comes back stops fading.
            if (id in removing) {
                removing.remove(id)
            }
        }
        committedIds = ids
        lastItems = groups.toMap()
        initialized = true
    }

    /**
     * After a commit that left this id out, dropping it means slots() no longer lists it.
     */
    fun drop(id: Int) {
        if (id in removing) {
            removing.remove(id)
        }
    }

    // ---- 就位 / 过渡 ----
    //
    // 按 id 记录每组的绘制 x、槽宽与水平偏移动画。

    private val drawn = HashMap<Int, Float>()
    /** 每组占的槽宽。 */
    private val allotted = HashMap<Int, Int>()
    private val offsets = HashMap<Int, Animatable<Float, AnimationVector1D>>()

    // 宽度变了时不走逐组过渡。
    private var lastLiveIds: List<Int>? = null
    private var lastWidth = -1

    /** 已就位的组占的槽宽。尚未就位时 null。 */
    fun allottedWidth(id: Int): Int? = allotted[id]

    /** `drawn[id]` 的当前 x。 */
    fun drawnX(id: Int): Int? = drawn[id]?.roundToInt()

    /**
     * 记录本次的活 id 与宽度，整理偏移动画，
     * 并返回是否该走逐组过渡。
     */
    fun beginPlacement(liveIds: List<Int>, width: Int, animate: Boolean): Boolean {
        val previousLiveIds = lastLiveIds
        // A transition needs an earlier pass, a different id list and the same width; a change of
        // width alone never animates.
        val structuralChange = previousLiveIds != null &&
                previousLiveIds != liveIds &&
                width == lastWidth
        val transition = structuralChange && animate
        lastLiveIds = liveIds
        lastWidth = width
        // 条目多于活 id 与正删出的组之和时，只保留活 id 的偏移动画。
        if (offsets.size > liveIds.size + removing.size) {
            val live = liveIds.toSet()
            offsets.keys.retainAll(live)
        }
        return transition
    }

    /**
     * 就位一组，返回其当前绘制 x（目标位置 + 偏移动画的当前值）。
     */
    fun placeGroup(id: Int, target: Int, allottedWidth: Int, moved: Boolean, scope: CoroutineScope): Int {
        allotted[id] = allottedWidth
        if (moved) {
            val old = drawn[id]
            if (old != null) {
                // The offset starts at old minus target: old 120 and target 80 give 40, which
                // springs to 0, so the group slides from 120 to 80.
                val delta = old - target.toFloat()
                if (kotlin.math.abs(delta) >= 0.5f) {
                    // Moves of less than half a pixel are skipped, and 0.5 is also the animation's
                    // visibility threshold.
                    val anim = Animatable(delta, 0.5f)
                    offsets[id] = anim
                    scope.launch {
                        anim.animateTo(
                            targetValue = 0f,
                            animationSpec = FloatingToolbarHorizontalSpring
                        )
                    }
                }
            }
        }
        // The stored x includes the running offset, so the next move starts from where the group
        // is drawn.
        val x = target.toFloat() + (offsets[id]?.value ?: 0f)
        drawn[id] = x
        return x.roundToInt()
    }
}
