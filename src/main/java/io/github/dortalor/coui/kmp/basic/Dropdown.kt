/*
 * Renders dropdown and popup menu entries: a popup list row, a dialog radio row with a trailing
 * check, a horizontal strip of equal-width cells, a section header, a group divider and an up-down
 * arrow. DropdownImpl routes each item to the popup or dialog row. Both rows pick colors from
 * DropdownColors with disabled over alert over selected, and pass clicks through popupListItem.
 * When a popup gesture host is present, the horizontal strip writes each cell's bounds, mask shape
 * and click action into a registered PopupListItemHandle during composition and measure. Row
 * modifiers derived from DropdownDefaults are built once at file level and shared.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons
import io.github.dortalor.coui.kmp.icon.basic.ArrowUpDown
import io.github.dortalor.coui.kmp.icon.basic.Check
import io.github.dortalor.coui.kmp.squircle.drawSquircleRect
import io.github.dortalor.coui.kmp.squircle.isSquircleEnabled
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Popup rows share this minimum height and inner padding. It is chained after the background and
 * click modifiers, so the drawn background and touch target both include the padding.
 */
private val PopupRowModifier = Modifier
    .heightIn(min = DropdownDefaults.popupItemMinHeight)
    .padding(
        horizontal = DropdownDefaults.insideHorizontalPadding,
        vertical = DropdownDefaults.middleVerticalPadding
    )

/**
 * Dialog rows fill the available width but never go below the minimum width and height. Like the
 * popup variant it is applied last, so background and click area cover the padding.
 */
private val DialogRowModifier = Modifier
    .heightIn(min = DropdownDefaults.minHeight)
    .widthIn(min = DropdownDefaults.minWidth)
    .fillMaxWidth()
    .padding(
        horizontal = DropdownDefaults.dialogHorizontalPadding,
        vertical = DropdownDefaults.middleVerticalPadding
    )

/**
 * Caps the width of popup titles and summaries; past it the text wraps or ellipsizes within its
 * max lines.
 */
private val TitleWidthModifier = Modifier.widthIn(max = DropdownDefaults.maxItemTextWidth)

private val StateIconModifier = Modifier.size(DropdownDefaults.checkIconSize)

/**
 * Dialog check when no hint precedes it: the start padding separates it from the text group.
 */
private val CheckIconBaseModifier = Modifier
    .padding(start = DropdownDefaults.checkIconStartPadding)
    .size(DropdownDefaults.checkIconSize)

/**
 * Dialog check after a hint uses the hint end padding instead, the same spacing the popup row puts
 * between hint and state icon.
 */
private val HintedCheckIconModifier = Modifier
    .padding(start = DropdownDefaults.hintEndPadding)
    .size(DropdownDefaults.checkIconSize)

private val TitleEndGapModifier = Modifier.width(DropdownDefaults.checkIconStartPadding)

private val HintEndGapModifier = Modifier.width(DropdownDefaults.hintEndPadding)

private val HintCellModifier = Modifier.widthIn(max = DropdownDefaults.hintMaxWidth)

/**
 * Padding precedes size, so the icon keeps its full size and the end padding is added outside it.
 * The same modifier on a Spacer reserves an identical slot.
 */
private val IconCellModifier = Modifier
    .padding(end = DropdownDefaults.iconEndPadding)
    .size(DropdownDefaults.iconMinSize)

/**
 * sizeIn comes first here, so the 24 dp minimum covers the icon plus its end padding, and a larger
 * icon can still grow the cell.
 */
private val DialogIconCellModifier = Modifier
    .sizeIn(minWidth = 24.dp, minHeight = 24.dp)
    .padding(end = DropdownDefaults.iconEndPadding)

/**
 * Draws the up-down arrow at the end of an anchor row, tinted with actionColor and centered
 * through the RowScope alignment. It is decorative, so it has no content description.
 */
@Composable
fun RowScope.DropdownArrowEndAction(
    actionColor: Color,
    modifier: Modifier = Modifier
) {
    // Rebuilt only when the color changes, so recompositions with the same color reuse the filter.
    val actionColorFilter = remember(actionColor) {
        ColorFilter.tint(actionColor)
    }
    val arrowLayoutModifier = modifier
        .size(
            width = DropdownDefaults.arrowSize.width,
            height = DropdownDefaults.arrowSize.height
        )
        .align(Alignment.CenterVertically)
    Image(
        imageVector = COUIIcons.Basic.ArrowUpDown,
        contentDescription = null,
        modifier = arrowLayoutModifier,
        colorFilter = actionColorFilter
    )
}

/**
 * 下拉框项目
 */
@Composable
fun DropdownImpl(
    item: DropdownItem,
    optionSize: Int,
    isSelected: Boolean,
    index: Int,
    dropdownColors: DropdownColors = DropdownDefaults.dropdownColors(),
    enabled: Boolean = item.enabled,
    dialogMode: Boolean = false,
    hasSubmenu: Boolean = false,
    submenuExpanded: Boolean = false,
    reserveIconSlot: Boolean = false,
    onSelectedIndexChange: (Int) -> Unit
) {
    // Dialog mode goes to the radio-style row, which builds its own click lambda from index. Popup
    // mode binds index here instead.
    if (dialogMode) {
        DialogDropdownRow(
            item = item,
            isSelected = isSelected,
            index = index,
            dropdownColors = dropdownColors,
            enabled = enabled,
            onSelectedIndexChange = onSelectedIndexChange
        )
    } else {
        // Remembered per callback and index, so PopupDropdownRow receives the same lambda across
        // recompositions that change neither.
        val selectAction = remember(onSelectedIndexChange, index) {
            { onSelectedIndexChange(index) }
        }
        // Rows built through DropdownImpl never act as a submenu header. The title therefore stays
        // at normal weight, and a submenu indicator follows submenuExpanded only.
        PopupDropdownRow(
            item = item,
            isSelected = isSelected,
            dropdownColors = dropdownColors,
            enabled = enabled,
            hasSubmenu = hasSubmenu,
            submenuExpanded = submenuExpanded,
            submenuHeader = false,
            onClick = selectAction,
            reserveIconSlot = reserveIconSlot
        )
    }
}

/**
 * Lays out one popup entry: optional icon, title with optional summary, optional hint and optional
 * trailing state icon, on a background that switches with selection. held, pressHandoff and
 * onLongClick are only forwarded to popupListItem.
 */
@Composable
fun PopupDropdownRow(
    item: DropdownItem,
    isSelected: Boolean,
    dropdownColors: DropdownColors,
    enabled: Boolean,
    hasSubmenu: Boolean,
    submenuExpanded: Boolean,
    submenuHeader: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    held: Boolean = false,
    pressHandoff: Boolean = false,
    reserveIconSlot: Boolean = false,
    onLongClick: (() -> Unit)? = null
) {
    // Precedence is disabled, then alert, then selected. A disabled alert row uses the disabled
    // color, and a selected alert row keeps the alert color.
    val finalContentColor = when {
        !enabled -> dropdownColors.disabledContentColor
        item.alert -> dropdownColors.alertContentColor
        isSelected -> dropdownColors.selectedContentColor
        else -> dropdownColors.contentColor
    }
    // Summary color depends on selection alone, not on enabled or alert.
    val finalSummaryColor = if (isSelected) {
        dropdownColors.selectedSummaryColor
    } else {
        dropdownColors.summaryColor
    }
    val singleSurfaceColor = if (isSelected) {
        dropdownColors.selectedContainerColor
    } else {
        dropdownColors.containerColor
    }
    // The delegated state is read inside drawBehind, so the rectangle paints the latest container
    // color at draw time.
    val optionContainerColor by rememberUpdatedState(singleSurfaceColor)
    // Hints are dropped for disabled rows, so neither the hint cell nor its gaps are laid out.
    val enabledHint = item.hint.takeIf { enabled }
    // A trailing slot exists for submenu entries, entries with their own state icon, and selected
    // entries. An unselected plain entry has none, and its title gets that width.
    val singleStateSlot = hasSubmenu || item.stateIcon != null || isSelected
    // The first match wins. An enabled, non-alert submenu that is expanded or acts as header gets
    // the selected indicator color, a collapsed one the submenu color, and a selected plain entry
    // the selected color.
    val singleIndicatorColor = when {
        !enabled -> dropdownColors.disabledContentColor
        item.alert -> dropdownColors.alertContentColor
        hasSubmenu && (submenuExpanded || submenuHeader) -> dropdownColors.selectedIndicatorColor
        hasSubmenu -> dropdownColors.submenuIndicatorColor
        isSelected -> dropdownColors.selectedIndicatorColor
        else -> dropdownColors.submenuIndicatorColor
    }

    // Whether the title currently fits on a single line.
    val textLayoutSnapshotState = remember { mutableStateOf(true) }
    // Holding the callback in state lets the click lambda given to popupListItem call the newest
    // onClick without being rebuilt.
    val onClickState = rememberUpdatedState(onClick)
    // True when an icon is drawn or its slot is reserved, so popupListItem gets the same hasIcon
    // value in both cases.
    val iconExpected = item.icon != null || reserveIconSlot
    // singleLine is true only when the title measured one line and there is no summary. The role
    // is Button for submenu entries and RadioButton otherwise.
    val singleSurfaceModifier = modifier
        .drawBehind { drawRect(optionContainerColor) }
        .popupListItem(
            selected = isSelected,
            enabled = enabled,
            held = held,
            pressHandoff = pressHandoff,
            singleLine = textLayoutSnapshotState.value && item.summary == null,
            hasIcon = iconExpected,
            hasSubmenu = hasSubmenu,
            role = if (hasSubmenu) Role.Button else Role.RadioButton,
            onLongClick = onLongClick,
            onClick = {
                onClickState.value()
            }
        )
        .then(PopupRowModifier)
    Row(
        modifier = singleSurfaceModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A reserved slot is an empty Spacer with the icon cell modifier, which keeps titles
        // aligned with sibling rows that do have icons.
        val merged = item.icon
        if (merged != null) {
            merged(IconCellModifier)
        } else if (reserveIconSlot) {
            Spacer(modifier = IconCellModifier)
        }
        // The weighted column takes whatever width the icon, hint and state icon leave.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Max lines depend on whether a summary follows. The line count reported to
            // onTextLayout feeds the singleLine flag.
            Text(
                text = item.text,
                modifier = TitleWidthModifier,
                color = finalContentColor,
                fontWeight = if (submenuHeader) FontWeight.Medium else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (item.summary == null) {
                    DropdownDefaults.titleMaxLines
                } else {
                    DropdownDefaults.titleWithSummaryMaxLines
                },
                onTextLayout = {
                    textLayoutSnapshotState.value = it.lineCount <= 1
                },
                style = COUITheme.textStyles.bodyL,
            )
            val merged = item.summary
            if (merged != null) {
                Text(
                    text = merged,
                    modifier = TitleWidthModifier,
                    color = finalSummaryColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = DropdownDefaults.summaryMaxLines,
                    style = COUITheme.textStyles.bodyXS,
                )
            }
        }

        // One title gap appears whenever anything trails the title: a hint, a state icon or both.
        if (enabledHint != null || singleStateSlot) {
            Spacer(modifier = TitleEndGapModifier)
        }

        if (enabledHint != null) {
            Box(
                modifier = HintCellModifier,
                contentAlignment = Alignment.Center,
            ) {
                enabledHint()
            }
            // The hint-to-icon gap is added only when both are present, so a lone hint ends the
            // row right after its cell.
            if (singleStateSlot) {
                Spacer(modifier = HintEndGapModifier)
            }
        }

        if (singleStateSlot) {
            // SrcIn keeps the icon's alpha shape and fills it with the indicator color. The filter
            // is rebuilt only when that color changes.
            val singleIndicatorFilter = remember(singleIndicatorColor) {
                BlendModeColorFilter(singleIndicatorColor, BlendMode.SrcIn)
            }

            // A submenu entry always shows the expand indicator, even if the item has a state
            // icon. Otherwise the item's own state icon wins over the default check.
            val singleStateIcon = if (hasSubmenu) {
                PopupMenuIcons.expandableIndicator
            } else {
                item.stateIcon ?: PopupMenuIcons.check
            }

            Image(
                imageVector = singleStateIcon,
                contentDescription = null,
                modifier = StateIconModifier,
                colorFilter = singleIndicatorFilter
            )
        }
    }
}

/**
 * Lays out one dialog entry with the icon and text group at the start, an optional hint, and a
 * check at the end. The check is always laid out but painted transparent when the row is not
 * selected, so selecting a row never shifts its text.
 */
@Composable
private fun DialogDropdownRow(
    item: DropdownItem,
    isSelected: Boolean,
    index: Int,
    dropdownColors: DropdownColors,
    enabled: Boolean,
    onSelectedIndexChange: (Int) -> Unit
) {
    val finalDialogContainerColor = if (isSelected) {
        dropdownColors.selectedContainerColor
    } else {
        dropdownColors.containerColor
    }
    val dialogContainerColor by rememberUpdatedState(finalDialogContainerColor)
    // Unselected rows get a transparent check whatever their enabled state. A selected disabled
    // row shows the check in the disabled content color.
    val finalDialogCheckColor = when {
        !isSelected -> Color.Transparent
        !enabled -> dropdownColors.disabledContentColor
        else -> dropdownColors.selectedIndicatorColor
    }
    // Same precedence as the popup row: disabled, then alert, then selected.
    val finalContentColor = when {
        !enabled -> dropdownColors.disabledContentColor
        item.alert -> dropdownColors.alertContentColor
        isSelected -> dropdownColors.selectedContentColor
        else -> dropdownColors.contentColor
    }
    val finalSummaryColor = if (isSelected) {
        dropdownColors.selectedSummaryColor
    } else {
        dropdownColors.summaryColor
    }
    // 处理基础点击回调
    val onSelectedIndexChangeState = rememberUpdatedState(onSelectedIndexChange)
    // As in the popup row, a disabled entry shows no hint.
    val effectiveDialogHint = item.hint.takeIf { enabled }
    val hasIcon = item.icon != null
    // The click reads the latest callback from state and reports this row's index. The role is
    // always RadioButton, and no submenu, hold or long-click options are passed.
    val dialogEventModifier = Modifier.drawBehind { drawRect(dialogContainerColor) }
        .popupListItem(
            selected = isSelected,
            enabled = enabled,
            hasIcon = hasIcon,
            role = Role.RadioButton,
            onClick = {
                onSelectedIndexChangeState.value(index)
            }
        )
        .then(DialogRowModifier)

    // SpaceBetween pins the text group to the start and the check to the end, spreading leftover
    // width between the children.
    Row(
        modifier = dialogEventModifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No slot is reserved when the icon is absent, so dialog rows without icons start
            // their text at the padding edge.
            val merged = item.icon
            if (merged != null) {
                merged(DialogIconCellModifier)
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Dialog titles are always medium weight in the larger body style, with the same
                // max-line rule as popup titles.
                Text(
                    text = item.text,
                    color = finalContentColor,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if (item.summary == null) {
                        DropdownDefaults.titleMaxLines
                    } else {
                        DropdownDefaults.titleWithSummaryMaxLines
                    },
                    style = COUITheme.textStyles.bodyXL,
                )
                val merged = item.summary
                if (merged != null) {
                    Text(
                        text = merged,
                        color = finalSummaryColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = DropdownDefaults.summaryMaxLines,
                        style = COUITheme.textStyles.bodyM,
                    )
                }
            }
        }

        if (effectiveDialogHint != null) {
            Spacer(modifier = TitleEndGapModifier)
            Box(
                modifier = HintCellModifier,
                contentAlignment = Alignment.Center,
            ) {
                effectiveDialogHint()
            }
        }

        // Transparent for unselected rows, so the check keeps its space but paints nothing.
        val dialogIndicatorFilter = remember(finalDialogCheckColor) {
            BlendModeColorFilter(finalDialogCheckColor, BlendMode.SrcIn)
        }
        // The check's start padding depends on whether a hint precedes it.
        Image(
            imageVector = COUIIcons.Basic.Check,
            contentDescription = null,
            modifier = if (effectiveDialogHint != null) HintedCheckIconModifier else CheckIconBaseModifier,
            colorFilter = dialogIndicatorFilter
        )
    }
}

/**
 * Draws a non-interactive section title for a popup list. Its color is the header color of the
 * default DropdownColors unless a color is passed.
 */
@Composable
fun DropdownHeaderItem(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = DropdownDefaults.dropdownColors().headerColor
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = DropdownDefaults.insideHorizontalPadding,
                top = DropdownDefaults.popupHeaderTopPadding,
                end = DropdownDefaults.insideHorizontalPadding,
                bottom = DropdownDefaults.middleVerticalPadding
            ),
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = text,
            color = color,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = DropdownDefaults.headerMaxLines,
            style = COUITheme.textStyles.bodyXS
        )
    }
}

/**
 * Draws a rule of lineThickness centered in a box of dividerThickness height, inset by the margin
 * on both sides.
 */
@Composable
fun DropdownGroupDivider(
    modifier: Modifier = Modifier,
    color: Color = DropdownDefaults.popupGroupDividerColor
) {
    val dividerThickness = DropdownDefaults.popupGroupDividerThickness
    val dividerMargin = DropdownDefaults.popupGroupDividerMargin
    val lineThickness = DropdownDefaults.popupGroupDividerLineThickness

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(dividerThickness)
            .drawBehind {
                val marginPx = dividerMargin.toPx()
                val lineThicknessPx = lineThickness.toPx()
                // Centers the line vertically: for example, a 9 px box with a 1 px line draws at y
                // = 4.
                val y = (size.height - lineThicknessPx) / 2f
                // Clamped so a box narrower than both margins draws a zero-width rect instead of a
                // negative one.
                val availableWidth = (size.width - 2f * marginPx).coerceAtLeast(0f)
                drawRect(
                    color = color,
                    topLeft = Offset(x = marginPx, y = y),
                    size = Size(width = availableWidth, height = lineThicknessPx)
                )
            }
    )
}

/**
 * Text-only overload: builds a DropdownItem from just the text and enabled flag, then delegates to
 * the item-based DropdownImpl.
 */
@Composable
fun DropdownImpl(
    text: String,
    optionSize: Int,
    isSelected: Boolean,
    index: Int,
    dropdownColors: DropdownColors = DropdownDefaults.dropdownColors(),
    enabled: Boolean = true,
    dialogMode: Boolean = false,
    reserveIconSlot: Boolean = false,
    onSelectedIndexChange: (Int) -> Unit
) {
    // 兼容入口先把 text 收口成 DropdownItem，真正的覆盖逻辑仍只在 DropdownImpl 内维护。
    val item = remember(text, enabled) {
        // Remembered by text and enabled, so the item keeps its identity across recompositions
        // with the same values.
        DropdownItem(
            text = text,
            enabled = enabled
        )
    }
    DropdownImpl(
        item = item,
        optionSize = optionSize,
        isSelected = isSelected,
        index = index,
        dropdownColors = dropdownColors,
        enabled = enabled,
        dialogMode = dialogMode,
        reserveIconSlot = reserveIconSlot,
        onSelectedIndexChange = onSelectedIndexChange
    )
}

/**
 * Returns the same DropdownColors instance while all eleven colors are unchanged, and builds a new
 * one as soon as any of them differs.
 */
@Composable
internal fun rememberDropdownColorsImpl(
    contentColor: Color,
    summaryColor: Color,
    containerColor: Color,
    selectedContentColor: Color,
    selectedSummaryColor: Color,
    selectedContainerColor: Color,
    selectedIndicatorColor: Color,
    disabledContentColor: Color,
    alertContentColor: Color,
    headerColor: Color,
    submenuIndicatorColor: Color
): DropdownColors {
    return remember(
        contentColor, summaryColor, containerColor,
        selectedContentColor, selectedSummaryColor, selectedContainerColor,
        selectedIndicatorColor, disabledContentColor, alertContentColor,
        headerColor, submenuIndicatorColor
    ) {
        DropdownColors(
            contentColor, summaryColor, containerColor,
            selectedContentColor, selectedSummaryColor, selectedContainerColor,
            selectedIndicatorColor, disabledContentColor, alertContentColor,
            headerColor, submenuIndicatorColor
        )
    }
}

/**
 * Limits for the horizontal strip: at most three cells when any item has a label, five when all
 * are icon-only. Labels wrap to at most two lines.
 */
private const val HORIZONTAL_MAX_WITH_TEXT = 3
private const val HORIZONTAL_MAX_ICON_ONLY = 5
private const val HORIZONTAL_LABEL_MAX_LINES = 2

/**
 * Lays out items as equal-width cells in one row and drops items past the limit. A click reports
 * the item's position, which is the same in items and in the displayed list.
 */
@Composable
fun DropdownHorizontalItems(
    items: List<DropdownItem>,
    onItemClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    dropdownColors: DropdownColors = DropdownDefaults.dropdownColors()
) {
    // One non-blank label switches the whole strip to text mode, so icon-only items then use
    // text-mode cells and the smaller limit.
    val hasAnyLabel = items.any { it.text.isNotBlank() }
    val displayItems = items.take(
        if (hasAnyLabel) HORIZONTAL_MAX_WITH_TEXT else HORIZONTAL_MAX_ICON_ONLY
    )
    // With no items nothing is composed and no handles are registered.
    if (displayItems.isEmpty()) return
    // Slot count can exceed item count. Text mode always divides the width into three slots, and
    // icon mode into at least three: two icon-only items get three slots, and the third stays
    // empty at the end.
    val count = if (hasAnyLabel) HORIZONTAL_MAX_WITH_TEXT else displayItems.size.coerceIn(3, HORIZONTAL_MAX_ICON_ONLY)
    val sideMargin =
        if (hasAnyLabel) DropdownDefaults.horizontalTextEdgeMargin
        else DropdownDefaults.horizontalIconEdgeMargin
    val gap =
        if (hasAnyLabel) DropdownDefaults.horizontalTextSpacing
        else DropdownDefaults.horizontalIconSpacing
    val gestureHost = LocalPopupListGestureHost.current
    // One handle per displayed item, recreated when the count changes. The effect below then
    // unregisters the old list and registers the new one.
    val itemHandles = remember(displayItems.size) {
        List(displayItems.size) { PopupListItemHandle() }
    }
    if (gestureHost != null) {
        // Keyed on host and handle list, so registration follows both. Disposal unregisters every
        // handle when the strip leaves composition or a key changes.
        DisposableEffect(gestureHost, itemHandles) {
            itemHandles.forEach { handle ->
                gestureHost.register(handle)
            }
            onDispose {
                itemHandles.forEach { handle ->
                    gestureHost.unregister(handle)
                }
            }
        }
    }
    val onItemClickState = rememberUpdatedState(onItemClick)
    // Exposes the handles to the gesture host as parent data on the row layout. It is attached
    // only when a host exists.
    val rowParentData = remember(itemHandles) {
        PopupHorizontalRowParentData {
            itemHandles
        }
    }
    // Handle fields are rewritten on every composition, so the host sees current enabled flags and
    // click actions. A cell counts as enabled only if both the strip and the item are enabled.
    displayItems.forEachIndexed { itemIndex, _ ->
        val handle = itemHandles[itemIndex]
        handle.horizontal = true
        handle.enabled = enabled && displayItems[itemIndex].enabled
        // Remembered per index, this lambda reads the callback through state and stays valid after
        // onItemClick changes.
        val itemClickAction = remember(onItemClickState, itemIndex) {
            { onItemClickState.value.invoke(itemIndex) }
        }
        handle.onClick = itemClickAction
    }
    val labelTexts = displayItems.map { it.text }
    // 两行上限内允许字数决定是否双行；只有标签真正二行时才统一两槽纵向重心。
    val labelsWrapped = remember(labelTexts) { mutableStateOf(false) }
    val layoutModifier = modifier
        .fillMaxWidth()
        .then(if (gestureHost != null) rowParentData else Modifier)
    // Rebuilt only when spacing, mode, slot count or handles change. Cell widths come from the
    // slots, not from child content.
    val measurePolicy = remember(sideMargin, gap, hasAnyLabel, count, itemHandles) {
        MeasurePolicy { measurables: List<Measurable>, constraints: Constraints ->
            val sideMarginPx = sideMargin.roundToPx()
            val minGapPx = DropdownDefaults.horizontalMinSpacing.roundToPx()
            val gapPx = gap.roundToPx()
            val minWidthPx = if (hasAnyLabel) {
                DropdownDefaults.horizontalTextMinWidth.roundToPx()
            } else {
                DropdownDefaults.horizontalIconCellSize.roundToPx()
            }
            // Width used when the parent leaves it unbounded: the slot minimums, both side margins
            // and full gaps. Fed through the formulas below, it yields the preferred gap and
            // exactly the minimum cell width.
            val preferredWidthPx = count * minWidthPx + 2 * sideMarginPx + (count - 1) * gapPx
            val maxWidthPx = if (constraints.hasBoundedWidth) {
                constraints.maxWidth
            } else {
                preferredWidthPx
            }

            val usableWidthPx = maxWidthPx - 2 * sideMarginPx
            // The gap spreads spare width but is clamped between the minimum and preferred
            // spacing. For example, at 300 px with 12 px margins and three 60 px slots, usable
            // width is 276 and the raw gap is (276-180)/2 = 48. With a 16 px preferred gap it
            // clamps to 16, and cells get (276-32)/3 = 81 px.
            val itemGapPx = if (count > 1) {
                ((usableWidthPx - minWidthPx * count) / (count - 1)).coerceIn(minGapPx, gapPx)
            } else {
                0
            }
            // Integer division can leave up to count-1 px unused at the end. A row too narrow for
            // the gaps yields zero-width cells, never negative ones.
            val itemWidthPx = ((usableWidthPx - (count - 1) * itemGapPx) / count)
                .coerceAtLeast(0)
            // 即使父容器给了 fillMaxWidth，也只向子项传一个真实格宽的 Required width。
            val itemConstraint = Constraints.fixedWidth(itemWidthPx)

            // Every child is measured at the fixed cell width with free height, and the row takes
            // the tallest child.
            val placeables = measurables.map { measurable ->
                measurable.measure(itemConstraint)
            }
            val measuredHeight = placeables.maxOfOrNull { it.height } ?: 0
            // The row reports the full available width, raised to the parent's minimum if that is
            // larger.
            val rowWidth = maxWidthPx.coerceAtLeast(constraints.minWidth)
            val textMaskCornerRadius = if (hasAnyLabel) {
                DropdownDefaults.horizontalTextMaskRadius.toPx()
            } else {
                DropdownDefaults.horizontalIconMaskRadius.toPx()
            }
            // Text-mode handles get a cap of 0. Icon-mode handles get the icon cell size, the same
            // height the cell uses for its own mask.
            val textMaskHeightCap = if (hasAnyLabel) {
                0f
            } else {
                DropdownDefaults.horizontalIconCellSize.toPx()
            }
            placeables.forEachIndexed { itemIndex, placeable ->
                val itemLeftPx = sideMarginPx + itemIndex * (itemWidthPx + itemGapPx)
                // Handle bounds are stored in absolute x, mirrored for RTL. For example, slot 0
                // with a 12 px margin in a 300 px row with 81 px cells spans 207 to 288.
                // placeRelative mirrors the same way, so handles line up with the placed cells.
                val offsetX = when (layoutDirection) {
                    LayoutDirection.Ltr -> itemLeftPx
                    LayoutDirection.Rtl -> rowWidth - itemLeftPx - itemWidthPx
                }
                itemHandles.getOrNull(itemIndex)?.let { handle ->
                    handle.left = offsetX.toFloat()
                    handle.right = (offsetX + itemWidthPx).toFloat()
                    // Vertical bounds run from the row top to each cell's own measured height.
                    handle.localTop = 0f
                    handle.localBottom = placeable.height.toFloat()
                    handle.maskRadius = textMaskCornerRadius
                    handle.maskHeightCap = textMaskHeightCap
                }
            }
            layout(rowWidth, measuredHeight) {
                // x is given in LTR terms; placeRelative flips it for RTL layouts.
                placeables.forEachIndexed { itemIndex, placeable ->
                    placeable.placeRelative(
                        x = sideMarginPx + itemIndex * (itemWidthPx + itemGapPx),
                        y = 0
                    )
                }
            }
        }
    }
    Layout(
        modifier = layoutModifier,
        content = {
            displayItems.forEachIndexed { itemIndex, itemContent ->
                val isDropdownEnabled = enabled && itemContent.enabled
                // Reading the flag during composition makes every cell recompose with two minimum
                // lines after any single label wraps.
                val twoLineAlign = labelsWrapped.value
                val labelWrapCallback = remember(labelsWrapped) {
                    {
                        labelsWrapped.value = true
                    }
                }
                val displayItemClickAction = remember(onItemClickState, itemIndex) {
                    { onItemClickState.value.invoke(itemIndex) }
                }
                // Without a host, each cell handles its own click and draws its own press mask.
                DropdownHorizontalCell(
                    item = itemContent,
                    hasText = hasAnyLabel,
                    enabled = isDropdownEnabled,
                    dropdownColors = dropdownColors,
                    // With a gesture host the press mask is drawn by the host.
                    sharedMask = gestureHost != null,
                    forceTwoLines = twoLineAlign,
                    onLabelWrapped = labelWrapCallback,
                    onClick = displayItemClickAction
                )
            }
        },
        measurePolicy = measurePolicy
    )
}


/**
 * One strip cell: an optional icon above an optional centered label, with a press mask behind them
 * that fades in and out with a spring. The animation only runs when this cell's own clickable
 * receives presses, which happens only without a shared mask.
 */
@Composable
private fun DropdownHorizontalCell(
    item: DropdownItem,
    hasText: Boolean,
    enabled: Boolean,
    dropdownColors: DropdownColors,
    sharedMask: Boolean,
    forceTwoLines: Boolean,
    onLabelWrapped: () -> Unit,
    onClick: () -> Unit
) {
    val accordionInteractionSource = remember { MutableInteractionSource() }
    val accordionPressed by accordionInteractionSource.collectIsPressedAsState()
    val accordionAnim = remember { Animatable(0f) }
    // Restarts on each press change, cancelling any running animation. A critically damped spring
    // rises to 1 on press. On release, a value between 0.001 and 0.7 is first raised to 0.7 and
    // then faded to 0. A tap released at 0.3 therefore goes 0.3 to 0.7 to 0 and still flashes a
    // visible mask.
    LaunchedEffect(accordionPressed) {
        if (accordionPressed) {
            accordionAnim.animateTo(1f, spring(1f, 438.65f))
        } else {
            if (accordionAnim.value in 0.001f..0.7f) {
                accordionAnim.animateTo(0.7f, spring(1f, 438.65f))
            }
            accordionAnim.animateTo(0f, spring(1f, 438.65f))
        }
    }
    val accordionHoverColor = COUITheme.colorScheme.hover
    val accordionSquircleEnabled = isSquircleEnabled()
    // Label color follows only enabled; selection and alert do not apply in this strip.
    val accordionColor = if (enabled) dropdownColors.contentColor else dropdownColors.disabledContentColor
    // The lambda reads the animated value at draw time, so animation frames only redraw and do not
    // recompose. It is rebuilt only when its captured inputs change.
    val accordionDrawBlock: DrawScope.() -> Unit = remember(
        accordionAnim,
        hasText,
        accordionHoverColor,
        accordionSquircleEnabled
    ) {
        {
            val v = accordionAnim.value
            if (v > 0f) {
                val textMaskCornerRadius = if (hasText) {
                    DropdownDefaults.horizontalTextMaskRadius.toPx()
                } else {
                    DropdownDefaults.horizontalIconMaskRadius.toPx()
                }
                // Text cells mask their full height. Icon cells cap the mask at the icon cell size
                // from the top: a 72 px tall cell with a 48 px cell size gets a 48 px mask.
                val textMaskHeight = if (hasText) {
                    size.height
                } else {
                    minOf(size.height, DropdownDefaults.horizontalIconCellSize.toPx())
                }
                drawSquircleRect(
                    color = accordionHoverColor,
                    cornerRadius = textMaskCornerRadius,
                    size = Size(size.width, textMaskHeight),
                    weight = 3f,
                    alpha = v,
                    squircleEnabled = accordionSquircleEnabled
                )
            }
        }
    }
    // Minimum height depends on mode, so icon-only cells are at least one icon cell tall.
    val accordionHeightModifier = Modifier.heightIn(
        min = if (hasText) {
            DropdownDefaults.horizontalTextMinHeight
        } else {
            DropdownDefaults.horizontalIconCellSize
        }
    )
    val accordionDrawModifier = accordionHeightModifier.drawBehind(accordionDrawBlock)
    // With a shared mask only semantics are added: accessibility can still click the cell or see
    // it as disabled, while touches and the mask are left to the host. Otherwise clickable, with
    // no indication, feeds presses into accordionInteractionSource.
    val accordionInteractionModifier = if (sharedMask) {
            Modifier.semantics(mergeDescendants = true) {
                role = Role.Button
                if (enabled) {
                    onClick {
                        onClick()
                        true
                    }
                } else {
                    disabled()
                }
            }
    } else {
            Modifier.clickable(
                interactionSource = accordionInteractionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
    }
    // Padding comes after the draw and click modifiers, so the mask and touch area include it.
    // Icon-only cells get no padding.
    val accordionColumnModifier = accordionDrawModifier.then(accordionInteractionModifier).padding(
                if (hasText) DropdownDefaults.horizontalTextPadding
                else 0.dp
            )
    Column(
        modifier = accordionColumnModifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Text mode uses the smaller row icon size; icon-only cells use the larger strip icon
        // size.
        item.icon?.invoke(Modifier.size(if (hasText) DropdownDefaults.iconMinSize else DropdownDefaults.horizontalIconSize))
        if (hasText) {
            // Reports wrapping only upward: a label that measures more than one line sets the
            // shared flag, and a single-line result never clears it.
            val onTextLayout = remember(onLabelWrapped) {
                { layout: TextLayoutResult ->
                    if (layout.lineCount > 1) onLabelWrapped()
                }
            }
            // forceTwoLines pads short labels to two lines once any sibling wraps, so all labels
            // take equal height and icons stay level.
            Text(
                text = item.text,
                modifier = Modifier.padding(top = DropdownDefaults.horizontalIconTitleGap),
                color = accordionColor,
                maxLines = HORIZONTAL_LABEL_MAX_LINES,
                minLines = if (forceTwoLines) HORIZONTAL_LABEL_MAX_LINES else 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
                onTextLayout = onTextLayout,
                style = COUITheme.textStyles.bodyXS,
            )
        }
    }
}
