/*
 * Lays out the bodies of two statement dialogs in Compose. The user variant shows a logo, a title,
 * an app name, then one of custom content, a tappable list or a message, followed by a capped
 * scrolling statement and two stacked buttons. The individual variant lists privacy items the user
 * ticks before confirming. It keeps one checked flag per item, clears them whenever the dialog is
 * shown, and hands only the ticked items to onConfirm. Both read the window size from
 * LocalWindowInfo to choose paddings, height caps and button arrangement, and both draw their
 * buttons through StatementDialogButton.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.Button
import io.github.dortalor.coui.kmp.basic.ButtonDefaults
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.Checkbox
import io.github.dortalor.coui.kmp.basic.HorizontalDivider
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Every scrolling region passes this length to dialogFadingEdges together with its own scroll
 * state.
 */
private val StatementScrollFadeLength = 32.dp
/**
 * Compared against the shorter side of the window in IndividualStatementDialogContent, so rotating
 * the device does not change the result.
 */
private val StatementSmallScreenWidth = 480.dp
/**
 * Compared against the window width only, in UserStatementDialogContent, to decide the compact top
 * padding and the statement height cap.
 */
private val StatementCompactWidth = 600.dp
private val UserPanelStartPadding = 24.dp
private val UserPanelEndPadding = 6.dp
private val UserContentEndPadding = 18.dp
private val UserLogoPaddingTop = 40.dp
/**
 * Used only when the user dialog has neither custom content nor list items; with content, the 40dp
 * UserLogoPaddingTop applies instead.
 */
private val UserLogoPaddingTopCompact = 110.dp
private val UserLogoPaddingTopExpanded = 80.dp
private val UserLogoSize = 80.dp
private val UserLogoCornerRadius = 20.dp
private val UserTitlePaddingTop = 16.dp
private val UserAppNameMarginTop = 4.dp
private val UserAppNameFontSize = 28.sp
private val UserMessagePaddingTop = 8.dp
private val UserCustomPaddingTop = 16.dp
private val UserStatementFontSize = 10.sp
private val UserStatementLineHeight = 1.2.em
private val UserStatementMarginTop = 16.dp
private val UserStatementMarginBottom = 12.dp
private val UserStatementMaxHeight = 80.dp
/**
 * Taller statement cap used only when the user dialog body is empty on a compact width, because
 * the statement then has more free room.
 */
private val UserStatementMaxHeightMessageOnly = 150.dp
private val StatementButtonMarginHorizontal = 32.dp
private val StatementButtonMarginTop = 16.dp
private val StatementBottomMargin = 24.dp
private val ListItemMarginHorizontal = 16.dp
private val ListItemIconSize = 36.dp
private val ListItemTextMarginStart = 16.dp
private val ListItemTextPaddingVertical = 10.dp
private val ListItemSummaryMarginTop = 4.dp
private val ListItemTitleFontSize = 16.sp
private val IndividualTitleMarginTop = 18.dp
private val IndividualTitleMarginBottom = 12.dp
private val IndividualHorizontalPadding = 24.dp
private val IndividualScrollMaxHeight = 384.dp
private val IndividualPaddingTop = 12.dp
private val IndividualPaddingTopWithItems = 4.dp
private val IndividualPaddingBottom = 16.dp
private val IndividualPaddingBottomWithItems = 12.dp
private val PrivacyRowPaddingStart = 24.dp
private val PrivacyRowPaddingEnd = 20.dp
private val PrivacyRowPaddingVertical = 10.dp
private val IndividualButtonWidthCompact = 220.dp
private val IndividualButtonWidth = 280.dp
private val IndividualButtonMarginVertical = 16.dp
private val ExitTextRipplePaddingHorizontal = 12.dp
private val ExitTextRipplePaddingVertical = 4.dp
private val SmallLandButtonPaddingHorizontal = 24.dp
private val SmallLandButtonSpacing = 8.dp

/**
 * Fills the available size. A weighted upper column holds the scrolling content and the statement
 * box, and the two buttons sit below it at fixed height, so the buttons stay visible however long
 * the content is.
 */
@Composable
fun UserStatementDialogContent(
    onConfirm: () -> Unit,
    onExit: () -> Unit,
    logo: Painter?,
    title: String?,
    appName: String?,
    appMessage: String?,
    listItems: List<UserStatementListItem>,
    onListItemClick: ((Int) -> Unit)?,
    statement: AnnotatedString?,
    protocolText: AnnotatedString?,
    confirmText: String,
    exitText: String,
    customContent: @Composable (() -> Unit)?
) {
    // For example, a window 412dp wide is under the 600dp threshold, so it counts as compact.
    val screenWidth = LocalWindowInfo.current.containerDpSize.width
    val isCompactWidth = screenWidth < StatementCompactWidth
    // Only customContent and listItems count as content here; a non-null appMessage still leaves
    // this true.
    val isContentEmpty = customContent == null && listItems.isEmpty()

    // The content area and the statement box each get their own scroll state so they scroll
    // independently.
    val contentScrollState = rememberScrollState()
    val scrollState = rememberScrollState()

    // Joins statement then protocolText into one AnnotatedString, keeping their spans, and
    // rebuilds it only when either input changes. The result is null when both inputs are null.
    val statementText = remember(statement, protocolText) {
        if (statement != null || protocolText != null) {
            buildAnnotatedString {
                if (statement != null) append(statement)
                if (protocolText != null) append(protocolText)
            }
        } else {
            null
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The end padding of 6dp plus 18dp totals 24dp, matching the start padding.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(start = UserPanelStartPadding, end = UserPanelEndPadding + UserContentEndPadding),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // The weight gives this column the height left over after the statement box. The
            // padding is applied after verticalScroll, so the top gap scrolls away with the
            // content.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .dialogFadingEdges(contentScrollState, StatementScrollFadeLength)
                    .verticalScroll(contentScrollState)
                    .padding(
                        top = when {
                            // For example, with no content on a 412dp window the gap is 110dp, on
                            // a 700dp window it is 80dp, and with any content it is 40dp.
                            !isContentEmpty -> UserLogoPaddingTop
                            isCompactWidth -> UserLogoPaddingTopCompact
                            else -> UserLogoPaddingTopExpanded
                        }
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The logo is dropped whenever customContent is given, even when a logo painter is
                // passed.
                if (logo != null && customContent == null) {
                    Image(
                        painter = logo,
                        contentDescription = null,
                        modifier = Modifier
                            .size(UserLogoSize)
                            .clip(RoundedCornerShape(UserLogoCornerRadius)),
                        contentScale = ContentScale.Crop
                    )
                }

                if (title != null) {
                    // The title gets no top gap when customContent is present, since no logo is
                    // drawn above it.
                    Text(
                        text = title,
                        modifier = Modifier.padding(top = if (customContent == null) UserTitlePaddingTop else 0.dp),
                        style = COUITheme.textStyles.headlineXS,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = COUITheme.colorScheme.labelPrimary
                    )
                }

                if (appName != null) {
                    Text(
                        text = appName,
                        modifier = Modifier.padding(top = UserAppNameMarginTop),
                        fontSize = UserAppNameFontSize,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        style = COUITheme.textStyles.displayXS,
                        color = COUITheme.colorScheme.labelPrimary
                    )
                }

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = if (isContentEmpty) UserMessagePaddingTop else UserCustomPaddingTop),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Only the first matching branch renders. customContent wins over listItems,
                    // which win over appMessage, so the message is never shown next to either of
                    // them.
                    when {
                        customContent != null -> customContent()
                        listItems.isNotEmpty() -> {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // The remember is keyed on the callback and the row index, so each
                                // row keeps the same lambda across recompositions. When
                                // onListItemClick is null, every row gets null and is not
                                // clickable.
                                listItems.forEachIndexed { index, item ->
                                    val onClick = onListItemClick?.let { callback ->
                                        remember(callback, index) { { callback(index) } }
                                    }
                                    UserStatementListRow(item, onClick)
                                }
                            }
                        }

                        appMessage != null -> {
                            Text(
                                text = appMessage,
                                modifier = Modifier.fillMaxWidth(),
                                color = COUITheme.colorScheme.labelSecondary,
                                style = COUITheme.textStyles.bodyS,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }

            // A merged string that came out empty is skipped as well, so no empty padded box
            // appears.
            if (statementText != null && statementText.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .padding(top = UserStatementMarginTop, bottom = UserStatementMarginBottom)
                        .fillMaxWidth()
                        .heightIn(max = if (isContentEmpty && isCompactWidth) UserStatementMaxHeightMessageOnly else UserStatementMaxHeight)
                        .dialogFadingEdges(scrollState, StatementScrollFadeLength)
                        .verticalScroll(scrollState),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = statementText,
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = UserStatementFontSize,
                        lineHeight = UserStatementLineHeight,
                        color = COUITheme.colorScheme.labelSecondary
                    )
                }
            }
        }

        // The confirm button is drawn first, with primary colors, and the exit button below it
        // carries the bottom margin of the whole dialog.
        StatementDialogButton(
            text = confirmText,
            onClick = onConfirm,
            primary = true,
            modifier = Modifier
                .padding(top = StatementButtonMarginTop)
                .padding(horizontal = StatementButtonMarginHorizontal)
                .fillMaxWidth()
        )
        StatementDialogButton(
            text = exitText,
            onClick = onExit,
            primary = false,
            modifier = Modifier
                .padding(top = StatementButtonMarginTop, bottom = StatementBottomMargin)
                .padding(horizontal = StatementButtonMarginHorizontal)
                .fillMaxWidth()
        )
    }
}

/**
 * Renders one list row. The whole row is tappable when onClick is non-null, with no press
 * indication and the Button role for accessibility.
 */
@Composable
private fun UserStatementListRow(
    item: UserStatementListItem,
    onClick: (() -> Unit)?
) {
    val clickableModifier = if (onClick != null) {
        Modifier.clickable(
            interactionSource = null,
            indication = null,
            role = Role.Button,
            onClick = onClick
        )
    } else {
        Modifier
    }
    // The clickable modifier comes before the horizontal padding, so the padded edges are part of
    // the tap area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(clickableModifier)
            .padding(horizontal = ListItemMarginHorizontal),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (item.icon != null) {
            Image(
                painter = item.icon,
                contentDescription = null,
                modifier = Modifier.size(ListItemIconSize)
            )
        }
        // The weighted text column takes the width left after the optional 36dp icon. Its 16dp
        // start padding applies even when no icon is drawn.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = ListItemTextMarginStart)
                .padding(vertical = ListItemTextPaddingVertical),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.title,
                fontSize = ListItemTitleFontSize,
                fontWeight = FontWeight.Medium,
                color = COUITheme.colorScheme.labelPrimary
            )
            // The summary is copied to a local value so the null check smart-casts it. A null or
            // empty summary adds no second line.
            val summary = item.summary
            if (!summary.isNullOrEmpty()) {
                Text(
                    text = summary,
                    modifier = Modifier.padding(top = ListItemSummaryMarginTop),
                    style = COUITheme.textStyles.bodyM,
                    color = COUITheme.colorScheme.labelSecondary
                )
            }
        }
    }
}

/**
 * Shows a title and a bounded scrolling area with the statement and one checkbox row per privacy
 * item, then the buttons. Confirm reports the checked subset, and exit calls onExit.
 */
@Composable
fun IndividualStatementDialogContent(
    show: Boolean,
    onConfirm: (List<StatementPrivacyItem>) -> Unit,
    onExit: () -> Unit,
    title: String?,
    statement: AnnotatedString?,
    privacyItems: List<StatementPrivacyItem>,
    confirmText: String,
    exitText: String
) {
    val windowInfo = LocalWindowInfo.current
    val containerSize = windowInfo.containerDpSize
    // Uses the shorter window side. For example, an 800x400dp window has 400 < 480, so it counts
    // as small, and since the width exceeds the height it is small landscape.
    val smallScreenWidth = minOf(containerSize.width, containerSize.height) < StatementSmallScreenWidth
    val isSmallScreenLand = smallScreenWidth && containerSize.width > containerSize.height

    // One flag per privacy item at the same index, all false to start. A new privacyItems list
    // produces a fresh all-false list sized to it.
    val privacyCheckedItems = remember(privacyItems) {
        mutableStateListOf<Boolean>().apply {
            repeat(privacyItems.size) { add(false) }
        }
    }
    val isPrivacyCountZero = privacyItems.isEmpty()
    // With no privacy items, confirm is always enabled; otherwise at least one item must be
    // checked.
    val isConfirmEnabled = isPrivacyCountZero || privacyCheckedItems.any { it }

    // Each time show turns true, or the items change while the dialog is shown, every flag is
    // cleared, so reopening the dialog starts with nothing checked.
    LaunchedEffect(show, privacyItems) {
        if (show) {
            repeat(privacyCheckedItems.size) { index -> privacyCheckedItems[index] = false }
        }
    }

    // Keeps the items whose flag is true, in their original order. For example, items A, B, C with
    // flags false, true, true give B and C. getOrElse treats a missing flag as unchecked.
    val onConfirmClick = remember(onConfirm, privacyItems, privacyCheckedItems) {
        {
            onConfirm(privacyItems.filterIndexed { index, _ ->
                privacyCheckedItems.getOrElse(index) { false }
            })
        }
    }

    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = IndividualTitleMarginTop, bottom = IndividualTitleMarginBottom)
                    .padding(horizontal = IndividualHorizontalPadding),
                style = COUITheme.textStyles.headlineS,
                textAlign = TextAlign.Center,
                color = COUITheme.colorScheme.labelPrimary
            )
        }

        // weight with fill = false lets this area shrink to fit a bounded height without
        // stretching beyond its content, and heightIn caps it at 384dp in any case.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .fillMaxWidth()
                .heightIn(max = IndividualScrollMaxHeight)
                .dialogFadingEdges(scrollState, StatementScrollFadeLength)
                .verticalScroll(scrollState)
                .padding(top = if (!isPrivacyCountZero) IndividualPaddingTopWithItems else IndividualPaddingTop),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            if (statement != null) {
                Text(
                    text = statement,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = IndividualHorizontalPadding)
                        .padding(bottom = if (!isPrivacyCountZero) IndividualPaddingBottomWithItems else IndividualPaddingBottom),
                    color = COUITheme.colorScheme.labelSecondary,
                    style = if (!isPrivacyCountZero) COUITheme.textStyles.bodyXS else COUITheme.textStyles.bodyM
                )
            }

            privacyItems.forEachIndexed { index, privacyItem ->
                val checked = privacyCheckedItems.getOrElse(index) { false }
                // The toggle is remembered per index and flag list. The size check skips a tap
                // whose index no longer fits the list.
                val onCheckedChange = remember(index, privacyCheckedItems) {
                    {
                        if (index < privacyCheckedItems.size) {
                            privacyCheckedItems[index] = !privacyCheckedItems[index]
                        }
                    }
                }
                // The tap on the whole row toggles the flag. The Checkbox gets a null callback, so
                // it only displays the state, and the row carries the checkbox role instead.
                BasicComponent(
                    title = privacyItem.title,
                    summary = privacyItem.summary,
                    bottomAction = {
                        Checkbox(ToggleableState(checked), null)
                    },
                    insideMargin = PaddingValues(
                        start = PrivacyRowPaddingStart,
                        top = PrivacyRowPaddingVertical,
                        end = PrivacyRowPaddingEnd,
                        bottom = PrivacyRowPaddingVertical
                    ),
                    cardListPosition = CardListPosition.None,
                    onClick = onCheckedChange,
                    role = Role.Checkbox
                )
                // Dividers go only between rows, never after the last one.
                if (index != privacyItems.lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier.padding(start = PrivacyRowPaddingStart, end = PrivacyRowPaddingEnd)
                    )
                }
            }
        }

        // Exit is placed on the left and confirm on the right, each at equal weight, with a single
        // bottom margin under the row.
        if (isSmallScreenLand) {
            // 小屏横屏布局：两个按钮在同一行
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = StatementBottomMargin)
                    .padding(horizontal = SmallLandButtonPaddingHorizontal),
                horizontalArrangement = Arrangement.spacedBy(SmallLandButtonSpacing),
                verticalAlignment = Alignment.Top
            ) {
                StatementDialogButton(
                    text = exitText,
                    onClick = onExit,
                    primary = false,
                    modifier = Modifier.weight(1f)
                )
                StatementDialogButton(
                    text = confirmText,
                    onClick = onConfirmClick,
                    primary = true,
                    modifier = Modifier.weight(1f),
                    enabled = isConfirmEnabled
                )
            }
        } else {
            // 其他情况：确认按钮在上，退出按钮在下
            StatementDialogButton(
                text = confirmText,
                onClick = onConfirmClick,
                primary = true,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(vertical = IndividualButtonMarginVertical)
                    .width(if (smallScreenWidth) IndividualButtonWidthCompact else IndividualButtonWidth),
                enabled = isConfirmEnabled
            )
            // Exit is styled as text, not a button. The clip comes before clickable so the ripple
            // is pill-shaped, and the padding after clickable enlarges the ripple area around the
            // text.
            Text(
                text = exitText,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = StatementBottomMargin)
                    .clip(CircleShape)
                    .clickable(
                        role = Role.Button,
                        onClick = onExit
                    )
                    .padding(horizontal = ExitTextRipplePaddingHorizontal, vertical = ExitTextRipplePaddingVertical),
                style = COUITheme.textStyles.buttonL,
                textAlign = TextAlign.Center,
                color = COUITheme.colorScheme.primary
            )
        }
    }
}

/**
 * Uses ButtonDefaults.buttonColorsPrimary for the primary button and the default colors otherwise.
 * The label wraps to at most two lines before it is ellipsized.
 */
@Composable
private fun StatementDialogButton(
    text: String,
    onClick: () -> Unit,
    primary: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    val buttonColors = if (primary) ButtonDefaults.buttonColorsPrimary() else ButtonDefaults.buttonColors()
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = buttonColors
    ) {
        Text(
            text = text,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            maxLines = 2,
            style = COUITheme.textStyles.buttonL
        )
    }
}
