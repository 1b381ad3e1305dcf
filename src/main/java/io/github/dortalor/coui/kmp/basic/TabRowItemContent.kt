/*
 * Draws one slot of a lazy tab row. For an index it gathers that tab's item, underline geometry,
 * slot width and label colour, and passes them to UnderlineTab. Selection, the emphasised text
 * style and the enabled state are each worked out per index.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density

internal class TabRowItemContent(
    private val items: List<TabRowItem>,
    private val geometry: UnderlineTabGeometry,
    private val selectedTabIndex: Int,
    private val enabled: Boolean,
    private val currentOnTabSelectedDelegate: State<(Int) -> Unit>,
    private val density: Density,
    private val labelColor: (Int, Boolean) -> Color,
    private val weightIndex: Int,
    private val selectedStyle: TextStyle,
    private val normalStyle: TextStyle,
    private val cornerRadius: Float,
    private val interactionSource: MutableInteractionSource?,
    private val indication: Indication?,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Both geometry.tabs and geometry.slotWidths must hold an entry for every index in items,
        // or these lookups throw.
        val geometryItem = geometry.tabs[index]
        val selected = selectedTabIndex == index
        // A tab is clickable only when both the whole row and the item itself are enabled.
        val tabEnabled = enabled && item.enabled
        // Keyed on the State and the index, so the lambda survives recomposition while still
        // calling the latest callback at click time.
        val onClick = remember(currentOnTabSelectedDelegate, index) {
            { currentOnTabSelectedDelegate.value(index) }
        }
        val width = with(density) { geometry.slotWidths[index].toDp() }
        // Remembered so UnderlineTab sees the same colour instance until labelColor or the index
        // changes.
        val labelColorForIndex = remember(labelColor, index) {
            TabRowIndexedColor(labelColor, index)
        }
        UnderlineTab(
            item = item,
            isSelected = selected,
            enabled = tabEnabled,
            onClick = onClick,
            width = width,
            tab = geometryItem,
            labelColor = labelColorForIndex,
            style = if (weightIndex == index) selectedStyle else normalStyle,
            cornerRadius = with(density) { cornerRadius.toDp() },
            interactionSource = interactionSource,
            indication = indication,
        )
    }
}
