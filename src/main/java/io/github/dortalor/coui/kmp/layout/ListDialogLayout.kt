/*
 * Builds the bodies of two list dialogs on top of DialogContentLayout. One is a stack of
 * full-width buttons where a tap reports the item's index. The other is a single- or multi-choice
 * list of rows with radio buttons or checkboxes. Both put their items in a vertically scrolling
 * column with fading edges, passed through the customContent slot, and put the negative, neutral
 * and positive actions into a DialogButtonBar through the content slot. toggleMultiChoice decides
 * what a tap does in a multi-choice list; it holds no state, so the caller stores the result.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.basic.ButtonColors
import io.github.dortalor.coui.kmp.basic.ButtonDefaults
import io.github.dortalor.coui.kmp.basic.Checkbox
import io.github.dortalor.coui.kmp.basic.CouiButton
import io.github.dortalor.coui.kmp.basic.HorizontalDivider
import io.github.dortalor.coui.kmp.basic.RadioButton
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.effect.ContentButtonMaterialType
import io.github.dortalor.coui.kmp.theme.COUITheme

internal const val CHOICE_ROW_MIN_PRESSED_MILLIS = 64L
internal const val CHOICE_ROW_PRESS_FADE_IN_MILLIS = 180
internal const val CHOICE_ROW_PRESS_FADE_OUT_MILLIS = 360

/**
 * Shows each item as a stacked button and reports a tap as that item's index through onItemClick.
 * Header and button bar appear only when title/summary or any of the three actions are given.
 */
@Composable
fun ListDialogContentLayout(
    show: Boolean,
    items: List<ListDialogItem>,
    onItemClick: (Int) -> Unit,
    popupHost: @Composable (Boolean, @Composable () -> Unit) -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    title: String? = null,
    titleColor: Color = Color.Unspecified,
    summary: String? = null,
    summaryColor: Color = Color.Unspecified,
    negative: DialogButtonBarAction? = null,
    positive: DialogButtonBarAction? = null,
    neutral: DialogButtonBarAction? = null,
    colors: ListDialogColors = ListDialogDefaults.listDialogColors(),
    backgroundColor: Color = Color.Unspecified,
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    topInset: Dp? = null,
    materialStroke: Boolean = false
) {
    // The item lambdas call the latest onItemClick through this state, so a new callback takes
    // effect even if the scrolling column does not recompose.
    val currentOnItemClick by rememberUpdatedState(onItemClick)

    // These two flags only choose the outer padding of the first and last item, so the list does
    // not double up spacing with a header or button bar that is absent.
    val hasHeader = title != null || summary != null
    val hasButtonBar = negative != null || positive != null || neutral != null
    val listPanelMarginTop = ListDialogDefaults.listPanelMarginTop
    val itemTopMargin = DialogButtonBarDefaults.cellPaddingTop
    val itemBottomMargin = DialogButtonBarDefaults.cellPaddingBottom

    DialogContentLayout(
        show = show,
        title = title,
        summary = summary,
        titleColor = titleColor,
        summaryColor = summaryColor,
        backgroundColor = backgroundColor,
        outsideMargin = DialogDefaults.outsideMargin,
        insideMargin = DialogDefaults.insideMargin,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        popupHost = popupHost,
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        topInset = topInset,
        materialStroke = materialStroke,
        customContent = {
            val isMaterial = LocalDialogMaterial.current
            val selectionScrollState = rememberScrollState()
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = listPanelMarginTop)
                    .dialogFadingEdges(selectionScrollState, ListDialogDefaults.scrollFadeLength)
                    .verticalScroll(selectionScrollState)
            ) {
                // For three items with no title or summary and a positive action, item 0 gets top
                // = cellPaddingBottom. Items 0 and 1 get bottom = cellPaddingTop, and item 2 also
                // gets bottom = cellPaddingTop because a button bar exists. Two neighbouring items
                // are therefore 2 × cellPaddingTop apart.
                items.forEachIndexed { index, item ->
                    ListDialogButtonItem(
                        item = item,
                        material = isMaterial,
                        colors = colors,
                        onClick = { currentOnItemClick(index) },
                        modifier = Modifier.padding(
                            top = if (index == 0 && !hasHeader) itemBottomMargin else itemTopMargin,
                            bottom = if (index == items.lastIndex && !hasButtonBar) itemBottomMargin else itemTopMargin
                        )
                    )
                }
            }
        },

        summaryMaxHeight = ListDialogDefaults.summaryMaxHeight,
        content = {
            DialogButtonBar(
                startAction = negative,
                middleAction = neutral,
                endAction = positive
            )
        }
    )
}

/**
 * Draws one list item as a dialog-bar style button, with an optional centred summary line under
 * it.
 */
@Composable
private fun ListDialogButtonItem(
    item: ListDialogItem,
    material: Boolean,
    colors: ListDialogColors,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The material flag comes from LocalDialogMaterial and switches both the bar colour set and
    // the button's material type below.
    val buttonColors = if (material) {
        DialogButtonBarDefaults.materialButtonColors()
    } else {
        DialogButtonBarDefaults.buttonColors()
    }
    // An item colour of Color.Unspecified means "use the bar's text colour"; any other value
    // overrides only the enabled content colour, and the disabled colour still comes from the bar.
    val resolvedTextColor = if (item.textColor != Color.Unspecified) item.textColor else buttonColors.textColor
    // Keyed on the inputs so a new ButtonColors is built only when the bar colours or the resolved
    // text colour change.
    val resolvedButtonColors = remember(buttonColors, resolvedTextColor) {
        ButtonColors(
            color = buttonColors.color,
            disabledColor = buttonColors.disabledColor,
            contentColor = resolvedTextColor,
            disabledContentColor = buttonColors.disabledTextColor
        )
    }

    Column(modifier = modifier.fillMaxWidth()) {
        // The button gets no interaction source or indication from here. minWidth 0 lets the
        // fillMaxWidth modifier, minus the edge padding, alone decide its width.
        CouiButton(
            onClick = onClick,
            colors = resolvedButtonColors,
            materialType = if (material) ContentButtonMaterialType.DrawableSecondary else null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = DialogButtonBarDefaults.cellPaddingEdge),
            enabled = item.enabled,
            cornerRadius = ButtonDefaults.cornerRadius,
            minWidth = 0.dp,
            minHeight = DialogButtonBarDefaults.stackedButtonMinHeight,
            insideMargin = DialogDefaults.buttonBarInsideMargin,
            interactionSource = null,
            indication = null
        ) {
            Text(
                text = item.text,
                style = COUITheme.textStyles.buttonL,
                maxLines = DialogButtonBarDefaults.labelMaxLines,
                overflow = TextOverflow.Ellipsis
            )
        }

        // The summary sits outside the button, so it is not part of the click target. Its colour
        // follows item.enabled through colors.summaryColor.
        item.summary?.let { itemSummary ->
            Text(
                text = itemSummary,
                modifier = Modifier.fillMaxWidth(),
                color = colors.summaryColor(item.enabled),
                fontSize = ListDialogDefaults.itemSummaryFontSize,
                lineHeight = ListDialogDefaults.itemSummaryLineHeight,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Shows the items as choice rows. checked is queried once per index on each composition, so the
 * caller owns the selection and must recompose this layout for a change to show. A tap only
 * reports the index through onItemClick.
 */
@Composable
fun ChoiceDialogContentLayout(
    show: Boolean,
    items: List<ListDialogItem>,
    checked: (Int) -> Boolean,
    multiChoice: Boolean,
    onItemClick: (Int) -> Unit,
    popupHost: @Composable (Boolean, @Composable () -> Unit) -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    title: String? = null,
    titleColor: Color = Color.Unspecified,
    summary: String? = null,
    summaryColor: Color = Color.Unspecified,
    negative: DialogButtonBarAction? = null,
    positive: DialogButtonBarAction? = null,
    neutral: DialogButtonBarAction? = null,
    colors: ListDialogColors = ListDialogDefaults.listDialogColors(),
    backgroundColor: Color = Color.Unspecified,
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    topInset: Dp? = null,
    materialStroke: Boolean = false
) {
    // Same latest-callback pattern as the list layout: the row lambdas read this state, not the
    // parameter captured at first composition.
    val currentOnItemClick by rememberUpdatedState(onItemClick)

    DialogContentLayout(
        show = show,
        title = title,
        summary = summary,
        titleColor = titleColor,
        summaryColor = summaryColor,
        backgroundColor = backgroundColor,
        outsideMargin = DialogDefaults.outsideMargin,
        insideMargin = DialogDefaults.insideMargin,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        popupHost = popupHost,
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        topInset = topInset,
        materialStroke = materialStroke,
        customContent = {
            val selectionScrollState = rememberScrollState()
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .dialogFadingEdges(selectionScrollState, ListDialogDefaults.scrollFadeLength)
                    .verticalScroll(selectionScrollState)
            ) {
                items.forEachIndexed { index, item ->
                    val isChecked = checked(index)
                    // Dividers go only between rows: with three items, rows 0 and 1 draw one and
                    // row 2 does not.
                    val showDivider = index != items.lastIndex

                    ChoiceDialogRow(
                        item = item,
                        checked = isChecked,
                        multiChoice = multiChoice,
                        showDivider = showDivider,
                        colors = colors,
                        onClick = { currentOnItemClick(index) }
                    )
                }
            }
        },

        customContentPaddingBottom = ListDialogDefaults.choiceListPaddingBottom,
        summaryMaxHeight = ListDialogDefaults.summaryMaxHeight,
        content = {
            DialogButtonBar(
                startAction = negative,
                middleAction = neutral,
                endAction = positive
            )
        }
    )
}
/**
 * Applies one tap in a multi-choice list by calling onCheckedChange at most once, or
 * onMaxCheckedReached instead when the cap blocks a new check.
 */
internal fun toggleMultiChoice(
    checked: List<Boolean>,
    index: Int,
    maxCheckedCount: Int,
    onCheckedChange: (Int, Boolean) -> Unit,
    onMaxCheckedReached: (() -> Unit)?
) {
    // An index outside the list counts as unchecked. A checked item is always unchecked, even when
    // the cap is reached, so the user can reduce the selection.
    if (checked.getOrElse(index) { false }) {
        onCheckedChange(index, false)
        return
    }
    // A maxCheckedCount of zero or less means no cap. With a cap of 2 and checked = [true, true,
    // false], tapping index 2 counts 2 ≥ 2, so only onMaxCheckedReached runs (if given) and
    // nothing changes.
    if (maxCheckedCount > 0 && checked.count { it } >= maxCheckedCount) {
        onMaxCheckedReached?.invoke()
        return
    }
    // Reached only for an unchecked item while under the cap, so it never pushes the count past
    // maxCheckedCount.
    onCheckedChange(index, true)
}
/**
 * Draws one choice row in which the whole row, not the trailing control, takes the tap. It shows
 * an optional icon, the text and summary, a checkbox or radio button, and an optional divider
 * below.
 */
@Composable
private fun ChoiceDialogRow(
    item: ListDialogItem,
    checked: Boolean,
    multiChoice: Boolean,
    showDivider: Boolean,
    colors: ListDialogColors,
    onClick: () -> Unit
) {
    val currentOnClick by rememberUpdatedState(onClick)
    // colors.pressedBackgroundColor wins unless it is Color.Unspecified; then the theme's
    // pressBackground is used.
    val pressedBackgroundColor = colors.pressedBackgroundColor.takeIf { it != Color.Unspecified } ?: COUITheme.colorScheme.pressBackground
    // The indication is rebuilt only when the press colour changes, so the row keeps one instance
    // across recompositions.
    val choiceIndication = remember(pressedBackgroundColor) {
        ListDialogChoiceIndication(color = pressedBackgroundColor)
    }
    // Multi-choice rows get checkbox semantics and single-choice rows get radio semantics. Either
    // way the new value is ignored and onClick runs, leaving the state change to the caller. A
    // disabled item takes no taps.
    val semanticModifier = if (multiChoice) {
        Modifier.toggleable(
            value = checked,
            interactionSource = null,
            enabled = item.enabled,
            role = Role.Checkbox,
            indication = choiceIndication,
            onValueChange = { currentOnClick() }
        )
    } else {
        Modifier.selectable(
            selected = checked,
            interactionSource = null,
            enabled = item.enabled,
            role = Role.RadioButton,
            indication = choiceIndication,
            onClick = { currentOnClick() }
        )
    }

    // The outer column stacks the row and its divider, so the divider stays outside the clickable
    // and pressed area.
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = ListDialogDefaults.choiceItemMinHeight)
                .then(semanticModifier)
                .padding(horizontal = ListDialogDefaults.choiceItemPaddingHorizontal),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no content description; accessibility services describe the row through
            // its text and role.
            item.icon?.let { icon ->
                Image(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = ListDialogDefaults.choiceItemIconMarginEnd)
                        .padding(vertical = ListDialogDefaults.choiceItemIconPaddingVertical)
                )
            }

            // weight(1f) gives the text column all width left after the icon and control, which
            // keeps the checkbox or radio button at the end even for short labels.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = ListDialogDefaults.choiceItemTextMarginEnd)
                    .padding(vertical = ListDialogDefaults.choiceItemPaddingVertical)
            ) {
                Text(
                    text = item.text,
                    color = colors.textColor(item.enabled),
                    style = COUITheme.textStyles.headlineXS
                )

                item.summary?.let { rowSummary ->
                    Text(
                        text = rowSummary,
                        modifier = Modifier.padding(
                            top = ListDialogDefaults.choiceItemSummarySpacing
                        ),
                        color = colors.summaryColor(item.enabled),
                        style = COUITheme.textStyles.bodyM
                    )
                }
            }

            // The control's onClick is null, so it only shows checked and takes no tap of its own.
            // The row's toggleable or selectable modifier handles input for it.
            if (multiChoice) {
                Checkbox(
                    state = ToggleableState(checked),
                    onClick = null,
                    enabled = item.enabled,
                    modifier = Modifier.padding(vertical = ListDialogDefaults.choiceItemPaddingVertical)
                )
            } else {
                RadioButton(
                    selected = checked,
                    onClick = null,
                    enabled = item.enabled,
                    modifier = Modifier.padding(vertical = ListDialogDefaults.choiceItemPaddingVertical)
                )
            }
        }

        // The divider is inset by the same horizontal padding as the row content, so it lines up
        // with the text, not the dialog edge.
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier.padding(
                    horizontal = ListDialogDefaults.choiceItemPaddingHorizontal
                ),
                color = colors.dividerColor
            )
        }
    }
}
