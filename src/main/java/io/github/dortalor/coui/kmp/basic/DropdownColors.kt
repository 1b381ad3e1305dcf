package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Colors of dropdown and popup list items, in their normal, selected, disabled and alert states. */
@Immutable
data class DropdownColors(
    val contentColor: Color,
    val summaryColor: Color,
    val containerColor: Color,
    val selectedContentColor: Color,
    val selectedSummaryColor: Color,
    val selectedContainerColor: Color,
    val selectedIndicatorColor: Color,
    val disabledContentColor: Color,
    val alertContentColor: Color,
    val headerColor: Color,
    val submenuIndicatorColor: Color,
)
