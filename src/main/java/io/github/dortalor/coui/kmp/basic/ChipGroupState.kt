/*
 * Holds chip selection and the collapsed flag as snapshot state, so changes recompose readers.
 * Selection is a set of indices that only toggle and clearSelection replace.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 管理 ChipGroup 的选中状态和展开/折叠状态。
 *
 * - [singleSelection] 为 true 时同一时刻最多只有一个 Chip 处于选中态。
 * - [selectionRequired] 为 true 时无法通过 [toggle] 取消最后一个选中项。
 */
class ChipGroupState(
    val singleSelection: Boolean = false,
    val selectionRequired: Boolean = false,
    initialSelection: Set<Int> = emptySet(),
    initialCollapsed: Boolean = false,
) {
    // snapshot state 触发组合
    var selectedIndices by mutableStateOf(
        if (singleSelection) initialSelection.take(1).toSet() else initialSelection.toSet()
    )
        private set

    var collapsed by mutableStateOf(initialCollapsed)

    fun isSelected(index: Int) = index in selectedIndices

    /**
     * Tapping a selected index removes it, unless it is the only one left while a selection is
     * required. Tapping an unselected index adds it, or replaces the set in single mode. For
     * example, {2} in single mode, toggle(5) gives {5}.
     */
    fun toggle(index: Int) {
        selectedIndices = when {
            index in selectedIndices -> {
                if (selectionRequired && selectedIndices.size == 1) {
                    selectedIndices
                } else {
                    selectedIndices - index
                }
            }

            singleSelection -> setOf(index)
            else -> selectedIndices + index
        }
    }

    /**
     * This empties the set even when selectionRequired is true, because only toggle applies that
     * rule.
     */
    fun clearSelection() {
        selectedIndices = emptySet()
    }
}
