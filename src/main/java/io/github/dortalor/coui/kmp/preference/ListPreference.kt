/*
 * Renders a settings row showing the current choice from a list, which opens an overlay dialog of
 * radio items for changing that choice. ListPreference owns the open flag and a pending index that
 * is copied from selectedIndex when the row is clicked. PreferenceValueEndActions draws the
 * selected entry's text and an arrow at the row's end. PreferenceChoiceList and SelectPanelItem
 * lay out the dialog rows. Picking an item reports its index through onSelectedIndexChange and
 * closes the dialog, while cancel or a dismiss request only closes it; every open and close goes
 * through one local helper.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.BasicComponentColors
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.HorizontalDivider
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.RadioButton
import io.github.dortalor.coui.kmp.basic.RadioButtonDefaults
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.layout.DialogButtonBarAction
import io.github.dortalor.coui.kmp.layout.DialogButtonBar
import io.github.dortalor.coui.kmp.layout.DialogDefaults
import io.github.dortalor.coui.kmp.layout.ListDialogDefaults
import io.github.dortalor.coui.kmp.overlay.OverlayDialog
import io.github.dortalor.coui.kmp.theme.COUITheme

@Composable
fun ListPreference(
    entries: List<ListPreferenceEntry>,
    selectedIndex: Int,
    onSelectedIndexChange: (Int) -> Unit,
    title: String,
    cancelButtonText: String,
    modifier: Modifier = Modifier,
    titleColor: BasicComponentColors = BasicComponentDefaults.titleColor(),
    summary: String? = null,
    summaryColor: BasicComponentColors = BasicComponentDefaults.summaryColor(),
    dialogTitle: String = title,
    colors: ListPreferenceColors = ListPreferenceDefaults.listPreferenceColors(),
    startAction: (@Composable () -> Unit)? = null,
    bottomAction: (@Composable () -> Unit)? = null,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    enabled: Boolean = true,
    showValue: Boolean = true,
    renderInRootScaffold: Boolean = true,
    onExpandedChange: ((Boolean) -> Unit)? = null,
) {
    // With enabled false or an empty entries list, the row is drawn disabled and its click does
    // nothing, so the dialog cannot be opened.
    val canExpand = enabled && entries.isNotEmpty()
    // Open state lives here, not with the caller; onExpandedChange only observes it and cannot
    // force the dialog open or closed.
    var panelExpanded by remember { mutableStateOf(false) }
    // Index highlighted in the dialog, taken from selectedIndex each time the dialog opens
    var pendingSelectedIndex by remember { mutableIntStateOf(selectedIndex) }
    // The click and dismiss lambdas handed to BasicComponent and OverlayDialog read these holders,
    // so they see the latest selectedIndex and callbacks even if those lambdas were kept from an
    // earlier composition.
    val currentSelectedIndex = rememberUpdatedState(selectedIndex)
    val currentOnSelectedIndexChange = rememberUpdatedState(onSelectedIndexChange)
    val currentOnExpandedChange = rememberUpdatedState(onExpandedChange)

    // The early return means onExpandedChange fires only on a real change, so a dismiss request
    // arriving after an item click has already closed the dialog reports nothing twice.
    fun notifyExpandedChanged(expanded: Boolean) {
        if (panelExpanded == expanded) return
        panelExpanded = expanded
        currentOnExpandedChange.value?.invoke(expanded)
    }

    // The end value uses getOrNull, so an index outside the list, such as -1 or 3 with three
    // entries, shows no text instead of throwing.
    BasicComponent(
        modifier = modifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        startAction = startAction,
        endActions = {
            PreferenceValueEndActions(
                valueText = entries.getOrNull(selectedIndex)?.text.takeIf { showValue },
                enabled = canExpand,
            )
        },
        bottomAction = bottomAction,
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        onClick = {
            if (canExpand) {
                // Refreshing the pending index on each open makes the radio marks match the
                // parent's value now, not what was highlighted the last time the dialog was shown.
                pendingSelectedIndex = currentSelectedIndex.value
                notifyExpandedChanged(true)
            }
        },
        role = Role.DropdownList,
        enabled = canExpand,
    )

    // The dialog is not composed at all for an empty list, which matches canExpand blocking the
    // click.
    if (entries.isNotEmpty()) {
        OverlayDialog(
            show = panelExpanded,
            title = dialogTitle,
            onDismissRequest = { notifyExpandedChanged(false) },
            renderInRootScaffold = renderInRootScaffold,
            customContent = {
                PreferenceChoiceList {
                    // The colors are built once per composition of the list and shared by every
                    // row's radio button.
                    val radioButtonColors = RadioButtonDefaults.radioButtonColors(
                        selectedColor = colors.selectedIndicatorColor,
                        disabledSelectedColor = colors.disabledSelectedIndicatorColor,
                    )
                    // Only the row whose index equals pendingSelectedIndex is marked, and every
                    // row except the last gets a divider. The pending index is not changed on
                    // click, because the click hands the index to the parent and closes the
                    // dialog.
                    entries.forEachIndexed { index, item ->
                        val isSelected = index == pendingSelectedIndex
                        // Passing checked = null makes SelectPanelItem use selectable with
                        // radio-button semantics instead of a toggle.
                        SelectPanelItem(
                            text = item.text,
                            summary = item.summary,
                            selected = isSelected,
                            checked = null,
                            showDivider = index != entries.lastIndex,
                            colors = colors,
                            enabled = item.enabled,
                            onClick = {
                                currentOnSelectedIndexChange.value.invoke(index)
                                notifyExpandedChanged(false)
                            },
                            endContent = {
                                RadioButton(
                                    selected = isSelected,
                                    onClick = null,
                                    enabled = item.enabled,
                                    colors = radioButtonColors,
                                )
                            },
                        )
                    }
                }
            },
            content = {
                DialogButtonBar(
                    DialogButtonBarAction(
                        text = cancelButtonText,
                        onClick = { notifyExpandedChanged(false) },
                    ),
                    null,
                )
            },
        )
    }
}

/**
 * Wraps dialog choices in a full-width, vertically scrollable column. The bottom padding tops up
 * the dialog's own custom-content padding to the choice-list value. For example, 24dp against 16dp
 * adds 8dp, and if the dialog padding is already the larger one, the extra is clamped to zero
 * rather than going negative.
 */
@Composable
internal fun PreferenceChoiceList(
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                bottom = (ListDialogDefaults.choiceListPaddingBottom - DialogDefaults.customContentPaddingBottom)
                    .coerceAtLeast(0.dp)
            )
            .verticalScroll(rememberScrollState()),
    ) {
        content()
    }
}

/**
 * Fills a row's end slot with an optional value label followed by the jump arrow, both dimmed by
 * the disabled neutral color when enabled is false.
 */
@Composable
fun RowScope.PreferenceValueEndActions(
    valueText: String?,
    enabled: Boolean,
) {
    val labelColor = if (enabled) {
        COUITheme.colorScheme.labelSecondary
    } else {
        COUITheme.colorScheme.disabledNeutral
    }
    // A null, empty or whitespace-only value shows the arrow alone.
    if (!valueText.isNullOrBlank()) {
        // weight with fill = false lets short text take only its own width. Long text shrinks and
        // ellipsizes after two lines, so the arrow always keeps its space.
        Text(
            text = valueText,
            modifier = Modifier
                .padding(end = 4.dp)
                .weight(1f, fill = false),
            color = labelColor,
            style = COUITheme.textStyles.bodyS,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
    // The arrow is drawn whether or not there is a value.
    JumpArrowEndAction(enabled = enabled)
}

/**
 * Draws one dialog row. A non-null checked gives checkbox toggle semantics, while null gives radio
 * selection semantics. In both cases activation just calls onClick, and the toggle's new value is
 * ignored.
 */
@Composable
fun SelectPanelItem(
    text: String,
    summary: String?,
    selected: Boolean,
    checked: Boolean?,
    showDivider: Boolean,
    colors: ListPreferenceColors,
    enabled: Boolean,
    onClick: () -> Unit,
    icon: (@Composable () -> Unit)? = null,
    endContent: @Composable () -> Unit,
) {
    // The click modifier reads this holder, so it always calls the newest onClick passed in.
    val currentOnClick = rememberUpdatedState(onClick)
    val horizontalPadding = ListPreferenceDefaults.panelInsideMargin.width
    val selectionClickModifier = if (checked != null) {
        Modifier.toggleable(
            value = checked,
            enabled = enabled,
            role = Role.Checkbox,
            onValueChange = { currentOnClick.value() },
        )
    } else {
        Modifier.selectable(
            selected = selected,
            enabled = enabled,
            role = Role.RadioButton,
            onClick = { currentOnClick.value() },
        )
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The click modifier comes before the horizontal padding, so the whole row width, padding
        // included, is the touch target, and the row is never shorter than the panel's minimum
        // item height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = ListPreferenceDefaults.panelItemMinHeight)
                .then(selectionClickModifier)
                .padding(horizontal = horizontalPadding),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            icon?.invoke()
            // The text column takes all width left after the icon and end content, keeping a fixed
            // gap before the indicator.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        end = ListPreferenceDefaults.panelItemIndicatorSpacing,
                        top = ListPreferenceDefaults.panelItemVerticalPadding,
                        bottom = ListPreferenceDefaults.panelItemVerticalPadding,
                    ),
            ) {
                Text(
                    text = text,
                    color = colors.itemTextColor(enabled = enabled),
                    style = COUITheme.textStyles.headlineXS,
                )
                // Only a null summary is skipped; an empty string still adds its top spacing.
                if (summary != null) {
                    Text(
                        text = summary,
                        modifier = Modifier.padding(top = ListPreferenceDefaults.panelItemSummarySpacing),
                        color = colors.itemSummaryColor(enabled = enabled),
                        style = COUITheme.textStyles.bodyM,
                    )
                }
            }
            // The end content gets the same vertical padding as the text and is centered in its
            // box.
            Box(
                modifier = Modifier.padding(
                    top = ListPreferenceDefaults.panelItemVerticalPadding,
                    bottom = ListPreferenceDefaults.panelItemVerticalPadding,
                ),
                contentAlignment = Alignment.Center,
            ) {
                endContent()
            }
        }
        // The divider sits outside the clickable row and is inset by the same horizontal padding
        // as the content.
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = horizontalPadding),
            )
        }
    }
}
