/*
 * Renders each lazy-list item as a SegmentTab, acting as the item content function. For a given
 * index it reads the label and pixel width at that position and marks the tab selected when the
 * index equals selectedTabIndex. It then passes the shared colors, text style, alignment,
 * interaction source, indication and pressed-change callback through unchanged.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density

internal class SegmentItemContent(
    private val items: List<String>,
    private val selectedTabIndex: Int,
    private val currentOnTabSelected: State<(Int) -> Unit>,
    private val density: Density,
    private val colors: TabRowColors,
    private val labelStyle: TextStyle,
    private val contentAlignment: Alignment,
    private val interactionSource: MutableInteractionSource?,
    private val indication: Indication?,
    private val onSelectedPressedChange: (Boolean) -> Unit,
    private val segmentWidthsPx: List<Int>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Both items and segmentWidthsPx must cover every index the list requests, or this throws.
        val label = items[index]
        val selected = selectedTabIndex == index
        // The click lambda is remembered per index and State holder. It reads the State at click
        // time, so it always calls the latest callback without being recreated.
        val onTabSelected = remember(index, currentOnTabSelected) {
            { currentOnTabSelected.value(index) }
        }
        // minWidth converts pixels to dp through density, e.g. 300 px at density 3 gives 100 dp.
        SegmentTab(
            text = label,
            isSelected = selected,
            onClick = onTabSelected,
            minWidth = with(density) { segmentWidthsPx[index].toDp() },
            contentColor = colors.contentColor(selected),
            textStyle = labelStyle,
            alignment = contentAlignment,
            interactionSource = interactionSource,
            indication = indication,
            onSelectedPressedChange = onSelectedPressedChange,
        )
    }
}
