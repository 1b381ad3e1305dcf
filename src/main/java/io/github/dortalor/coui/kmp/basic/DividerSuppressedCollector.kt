/*
 * Flow collector that copies each emitted Boolean into the card list item's dividerSuppressed
 * flag.
 */
package io.github.dortalor.coui.kmp.basic

import kotlinx.coroutines.flow.FlowCollector

private class DividerSuppressedCollector(
    private val listItem: CardListItemState,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        listItem.dividerSuppressed = value
    }
}
