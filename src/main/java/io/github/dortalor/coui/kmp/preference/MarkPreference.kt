/*
 * Renders a selectable list row with a radio-style mark for a checked state, placed before the
 * start content or after the end actions depending on markLocation. It builds start and end slot
 * lambdas and passes them, with the title, summary, colors and layout values, to BasicComponent,
 * which also gets the click handler and Role.RadioButton. Clicks go through a remembered wrapper
 * that calls the latest onClick and does nothing while disabled. The mark is drawn by
 * MarkPreferenceMark, which is given null as its own click handler.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.BasicComponentColors
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.RadioButton
import io.github.dortalor.coui.kmp.basic.RadioButtonColors
import io.github.dortalor.coui.kmp.basic.RadioButtonDefaults
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.preference.internal.StartActionSlot

/**
 * The mark is drawn in the start slot for MarkLocation.Start and in the end slot for
 * MarkLocation.End; for any other value neither branch draws it.
 */
@Composable
fun MarkPreference(
    title: String,
    checked: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    titleColor: BasicComponentColors = BasicComponentDefaults.titleColor(),
    summary: String? = null,
    summaryColor: BasicComponentColors = BasicComponentDefaults.summaryColor(),
    markColors: RadioButtonColors = RadioButtonDefaults.radioButtonColors(),
    startAction: @Composable (() -> Unit)? = null,
    endActions: @Composable (RowScope.() -> Unit)? = null,
    markLocation: MarkLocation = MarkLocation.End,
    bottomAction: @Composable (() -> Unit)? = null,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    holdDownState: Boolean = false,
    enabled: Boolean = true
) {
    // rememberUpdatedState lets the remembered wrapper below call the newest onClick without being
    // rebuilt when the caller passes a fresh lambda on each recomposition.
    val currentOnClick = rememberUpdatedState(onClick)
    // Keying on enabled rebuilds the wrapper when that flag changes, so a disabled row's handler
    // is a no-op even if BasicComponent invokes it.
    val onClickAction = remember(currentOnClick, enabled) {
        {
            if (enabled) {
                currentOnClick.value()
            }
        }
    }
    BasicComponent(
        modifier = modifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        startAction = if (markLocation == MarkLocation.Start || startAction != null) {
            {
                // Top alignment keeps the mark at the top of the row, while the start content
                // centers itself vertically.
                Row(
                    verticalAlignment = Alignment.Top
                ) {
                    if (markLocation == MarkLocation.Start) {
                        MarkPreferenceMark(
                            checked = checked,
                            enabled = enabled,
                            markColors = markColors,
                            modifier = Modifier.padding(end = 5.dp)
                        )
                    }
                    // A weight with fill = false lets the start content shrink to fit the
                    // remaining width without stretching to fill it.
                    startAction?.let {
                        StartActionSlot(
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .weight(weight = 1f, fill = false),
                            endPadding = 5.dp,
                            content = it
                        )
                    }
                }
            }
        } else {
            // Null, rather than an empty lambda, leaves the start slot absent when there is
            // neither a start mark nor start content.
            null
        },
        endActions = {
            endActions?.also {
                // This uses the same non-filling weight as the start slot, so long end actions
                // shrink and still leave room for the mark after them.
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .weight(weight = 1f, fill = false)
                ) {
                    it()
                }
            }
            if (markLocation == MarkLocation.End) {
                // The 8.dp gap applies only when end actions exist; with endActions null the
                // padding is 0.dp.
                Row(
                    modifier = Modifier
                        .padding(
                            start = endActions?.let { 8.dp } ?: 0.dp
                        )
                        .align(Alignment.CenterVertically)
                ) {
                    MarkPreferenceMark(checked = checked, enabled = enabled, markColors = markColors)
                }
            }
        },
        bottomAction = bottomAction,
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        onClick = onClickAction,
        role = Role.RadioButton,
        holdDownState = holdDownState,
        enabled = enabled
    )
}

@Composable
private fun MarkPreferenceMark(
    checked: Boolean,
    enabled: Boolean,
    markColors: RadioButtonColors,
    modifier: Modifier = Modifier
) {
    // Selection is shown from checked alone; the row's onClickAction is the click handler passed
    // in this file.
    RadioButton(
        selected = checked,
        onClick = null,
        modifier = modifier,
        colors = markColors,
        enabled = enabled
    )
}
