package io.github.dortalor.coui.kmp.preference.internal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.offset

/**
 * Row for a caller's end actions ahead of a preference's own end control. Its items sit [spacing]
 * apart and [spacing] follows the last one, so the control after the slot keeps the same gap; an
 * empty slot takes no width at all.
 */
@Composable
internal fun EndActionsSlot(
    spacing: Dp,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier.layout { measurable, constraints ->
            val gap = spacing.roundToPx()
            val placeable = measurable.measure(constraints.offset(horizontal = -gap))
            val width = if (placeable.width > 0) placeable.width + gap else 0
            layout(width, placeable.height) { placeable.placeRelative(0, 0) }
        },
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}
