/*
 * Turns each emitted target snapshot into bound updates on the shared bar state, comparing it with
 * the previous snapshot held in a caller-owned Ref. A first value or a changed available width
 * snaps all three bounds at once. Otherwise, each bound that differs gets its own coroutine in the
 * scope, so the bounds animate concurrently.
 */
package io.github.dortalor.coui.kmp.basic

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Targets 变化 → bounds animation，按需启动。
 */
internal class TargetsCollector<T>(
    private val last: Ref.ObjectRef<FloatingNavigationBarTargets?>,
    private val state: FloatingNavigationBarState,
    private val scope: CoroutineScope,
) : FlowCollector<FloatingNavigationBarTargets> {
    override suspend fun emit(value: FloatingNavigationBarTargets) {
        val prev = last.element
        // The Ref is updated before branching, so the next emission compares against this value
        // even when the snap path returns early.
        last.element = value

        // 首次或 availableWidth 变化时直接 snap。
        if (
            prev == null ||
            prev.availableWidth != value.availableWidth
        ) {
            state.menuLeft.snapTo(value.menuLeft)
            state.menuWidth.snapTo(value.menuWidth)
            state.slotLeft.snapTo(value.slotLeft)
            state.initialized = true
            return
        }

        // 仅在目标值变化时启动对应 animation。
        if (prev.menuLeft != value.menuLeft) scope.launch { MenuLeftAnimation(state, value).animate() }
        if (prev.menuWidth != value.menuWidth) scope.launch { MenuWidthAnimation(state, value).animate() }
        if (prev.slotLeft != value.slotLeft) scope.launch { SlotLeftAnimation(state, value).animate() }
    }
}
