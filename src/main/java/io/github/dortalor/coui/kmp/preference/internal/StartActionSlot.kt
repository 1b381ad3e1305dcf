package io.github.dortalor.coui.kmp.preference.internal

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Holds a caller's start action beside a preference's own start control, with [endPadding] between
 * the action and the title that follows.
 */
@Composable
internal fun StartActionSlot(
    modifier: Modifier = Modifier,
    endPadding: Dp,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = modifier.padding(end = endPadding),
        contentAlignment = Alignment.CenterStart,
    ) {
        content()
    }
}
