/*
 * Holds the enabled and disabled color pairs for list entries. An entry's enabled flag picks which
 * color of each pair is used when it is drawn.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors used by the entries of a [ListPreference].
 */
@Immutable
data class ListPreferenceColors(
    val itemTextColor: Color,
    val disabledItemTextColor: Color,
    val itemSummaryColor: Color,
    val disabledItemSummaryColor: Color,
    val selectedIndicatorColor: Color,
    val disabledSelectedIndicatorColor: Color,
) {
    /**
     * False selects the disabled variant. The selected-indicator pair has no matching helper here,
     * so callers choose between it directly.
     */
    internal fun itemTextColor(enabled: Boolean): Color =
        if (enabled) itemTextColor else disabledItemTextColor

    internal fun itemSummaryColor(enabled: Boolean): Color =
        if (enabled) itemSummaryColor else disabledItemSummaryColor
}
