/*
 * Tracks the motion of each chip group item by key, plus a relayout counter that layout code can
 * read. sync creates an item the first time its key appears, using the animate flag passed on that
 * call. It then passes the new target on and hands the item a callback that bumps the counter.
 * Reading observeRelayout inside measurement therefore schedules a new measure whenever an item
 * advances. retain should run after the key set changes, so that entries for keys that are gone
 * get cancelled and dropped.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.CoroutineScope

/**
 * 维护 ChipGroup 中各项的位移动画状态。
 *
 * `items` 按 key 保存每一项的动画状态；`relayoutRequests` 在动画帧更新后递增，
 * 用于触发下一次布局测量。
 */
internal class ChipGroupMotion {
    private val items = mutableMapOf<Any, ChipGroupItemMotion>()
    /**
     * This is snapshot state, so any reader of observeRelayout is invalidated each time an item's
     * callback increments it.
     */
    private val relayoutRequests = mutableIntStateOf(0)
    var lastAvailableWidth = -1

    var hasLaidOut: Boolean = false

    /**
     * 读取重新布局请求计数，使调用方在动画更新时重新测量。
     */
    fun observeRelayout(): Int = relayoutRequests.intValue

    /**
     * Keys with no stored item report false.
     */
    fun isShown(key: Any): Boolean = items[key]?.shown == true

    fun sync(
        key: Any,
        target: IntOffset?,
        animate: Boolean,
        scope: CoroutineScope,
    ): ChipGroupItemMotion = items
        .getOrPut(key) { ChipGroupItemMotion(animate) }
        .also { item -> item.sync(target, animate, scope) { relayoutRequests.intValue += 1 } }

    fun retain(chipKeys: List<Any>, hasButtons: Boolean) {
        val expectedKeys = buildSet {
            addAll(chipKeys)
            if (hasButtons) {
                add(ChipGroupExpandButtonKey)
                add(ChipGroupCollapseButtonKey)
            }
        }
        // This skips the scan when the stored count already equals the expected count. For
        // example, 5 chips with buttons expect 7 entries.
        if (items.size == chipKeys.size + if (hasButtons) 2 else 0) return
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.key !in expectedKeys) {
                // The item is cancelled before it is removed so its motion stops rather than
                // outliving the map entry.
                entry.value.cancel()
                iterator.remove()
            }
        }
    }
}
