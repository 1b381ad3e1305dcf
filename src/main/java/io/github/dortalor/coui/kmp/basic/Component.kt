/*
 * Lays out a list row: an optional start action, a centre column (title and summary text or custom
 * content), end decorations such as a count badge, an icon and actions, and an optional bottom
 * action underneath. Both public BasicComponent overloads call BasicComponentLayout. The text
 * overload also records its Text layouts in a BasicComponentTextLines, which the custom measure
 * policy reads to decide where the start action sits. One MutableInteractionSource is shared by
 * click handling, the hold-down and selected observers, the indication and the card list item's
 * divider hiding. Inside a card list, the row attaches to LocalCardListItem and writes its
 * selected state, position and divider start offset there.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.interfaces.HoldDownObserver
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.COUITouchSelectInteraction
import io.github.dortalor.coui.kmp.utils.couiTouchFeedback
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Line-count threshold: when the recorded title and summary lines exceed this, the start action is
 * aligned to the centre of the first two lines instead of being centred on the whole row.
 */
private const val REMAINING_TOTAL_LINE = 2

/**
 * 基础组件。
 *
 * @param title 标题文本。
 * @param titleColor 标题文本颜色。
 * @param summary 摘要文本。
 * @param summaryColor 摘要文本颜色。
 */
@Composable
fun BasicComponent(
    modifier: Modifier = Modifier,
    title: String? = null,
    titleColor: BasicComponentColors = BasicComponentDefaults.titleColor(),
    summary: String? = null,
    summaryColor: BasicComponentColors = BasicComponentDefaults.summaryColor(),
    startAction: @Composable (() -> Unit)? = null,
    endActions: @Composable (RowScope.() -> Unit)? = null,
    bottomAction: @Composable (() -> Unit)? = null,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    onClick: (() -> Unit)? = null,
    onClickLabel: String? = null,
    role: Role? = null,
    holdDownState: Boolean = false,
    enabled: Boolean = true,
    selected: Boolean = false,
    startBadge: Boolean = false,
    endBadgeCount: Int? = null,
    endIcon: @Composable (() -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null
) {
    // Remembered so the same record survives recomposition; its identity is also a key of the
    // measure policy, so a new instance would rebuild that policy.
    val textLines = remember { BasicComponentTextLines() }
    BasicComponentLayout(
        startAction = startAction,
        endActions = endActions,
        bottomAction = bottomAction,
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        onClick = onClick,
        onClickLabel = onClickLabel,
        role = role,
        holdDownState = holdDownState,
        enabled = enabled,
        selected = selected,
        startBadge = startBadge,
        endBadgeCount = endBadgeCount,
        endIcon = endIcon,
        interactionSource = interactionSource,
        textLines = textLines,
        modifier = modifier,
    ) {
        // Each Text reports its layout into textLines, which the measure policy later reads for
        // lineCount and firstTwoLinesCenter.
        if (title != null) {
            Text(
                text = title,
                style = COUITheme.textStyles.headlineXS,
                color = titleColor.color(enabled),
                onTextLayout = textLines::onTitleLayout,
            )
        } else {
            // Clears the record when the title is absent, so a layout kept from an earlier title
            // does not stay in textLines.
            textLines.title = null
        }
        if (summary != null) {
            Text(
                text = summary,
                style = COUITheme.textStyles.bodyS,
                color = summaryColor.color(enabled),
                onTextLayout = textLines::onSummaryLayout,
            )
        } else {
            // Same clearing for the summary, keeping textLines in step with the text that is
            // actually shown.
            textLines.summary = null
        }
    }
}

/**
 * 基础组件容器。使用此版本可自定义中间的组件内容。
 *
 * @param startAction 起始操作区域，用于放置图标或操作按钮。
 * @param endActions 结束操作区域，用于放置文本、图标或操作按钮。
 * @param bottomAction 底部操作区域，用于放置补充内容或操作。
 * @param insideMargin 内部边距，用于设置组件内容的边距。
 * @param onClick 点击事件回调。
 * @param enabled 组件是否可用。
 * @param selected 组件是否处于选中状态。
 * @param holdDownState 按下状态，为true时显示等同[onClick]的按下态。
 * @param endBadgeCount 设置末端角标数量。
 * @param endIcon 设置末端图标。
 */
@Composable
fun BasicComponent(
    modifier: Modifier = Modifier,
    startAction: @Composable (() -> Unit)? = null,
    endActions: @Composable (RowScope.() -> Unit)? = null,
    bottomAction: @Composable (() -> Unit)? = null,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    onClick: (() -> Unit)? = null,
    onClickLabel: String? = null,
    role: Role? = null,
    holdDownState: Boolean = false,
    enabled: Boolean = true,
    selected: Boolean = false,
    startBadge: Boolean = false,
    endBadgeCount: Int? = null,
    endIcon: @Composable (() -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // Passing null textLines makes lineCount fall back to 1, so with custom content the start
    // action is never aligned to the first lines.
    BasicComponentLayout(
        startAction = startAction,
        endActions = endActions,
        bottomAction = bottomAction,
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        onClick = onClick,
        onClickLabel = onClickLabel,
        role = role,
        holdDownState = holdDownState,
        enabled = enabled,
        selected = selected,
        startBadge = startBadge,
        endBadgeCount = endBadgeCount,
        endIcon = endIcon,
        interactionSource = interactionSource,
        modifier = modifier,
        textLines = null,
        content = content,
    )
}

@Composable
private fun BasicComponentLayout(
    startAction: @Composable (() -> Unit)?,
    endActions: @Composable (RowScope.() -> Unit)?,
    bottomAction: @Composable (() -> Unit)?,
    insideMargin: PaddingValues,
    cardListPosition: CardListPosition,
    onClick: (() -> Unit)?,
    onClickLabel: String?,
    role: Role?,
    holdDownState: Boolean,
    enabled: Boolean,
    selected: Boolean,
    startBadge: Boolean,
    endBadgeCount: Int?,
    endIcon: @Composable (() -> Unit)?,
    interactionSource: MutableInteractionSource?,
    textLines: BasicComponentTextLines?,
    modifier: Modifier = Modifier,
    content: @Composable (ColumnScope.() -> Unit)
) {
    // A caller-supplied source lets outside code observe or drive the press and select state;
    // otherwise a remembered source is used.
    val interaction = interactionSource ?: remember { MutableInteractionSource() }
    // The clickable below is remembered only on whether onClick is null, so reading it through
    // this state calls the latest lambda without rebuilding the modifier.
    val currentOnClick by rememberUpdatedState(onClick)
    HoldDownObserver(holdDownState, interaction)
    BasicComponentSelectedObserver(selected = selected, interactionSource = interaction)

    val indication = LocalIndication.current
    // When not clickable, the indication is still attached to the same source, so hold-down and
    // selected interactions emitted on it stay visible.
    val interactionModifier = remember(enabled, onClick != null, interaction, role, onClickLabel, indication) {
        if (enabled && onClick != null) {
            Modifier
                .clickable(
                    interactionSource = interaction,
                    indication = indication,
                    onClickLabel = onClickLabel,
                    role = role,
                ) { currentOnClick?.invoke() }
                .couiTouchFeedback(interaction)
        } else {
            Modifier.indication(
                interactionSource = interaction,
                indication = indication,
            )
        }
    }

    // 获取当前上下文的卡片列表项
    val listItem = LocalCardListItem.current.takeIf { item ->
        item != null && cardListPosition != CardListPosition.None
    }

    if (listItem != null) {
        // 持有/释放卡片列表项记录
        DisposableEffect(listItem) {
            listItem.attach()
            onDispose { listItem.detach() }
        }
        LaunchedEffect(listItem, interaction) {
            // Keyed on both the item and the source, so a new interaction source restarts the
            // divider-hiding collection.
            listItem.hideDividersWhilePressed(interaction)
        }
        // Written after every successful composition so the item always holds this row's current
        // selected state and position.
        SideEffect {
            listItem.selected = selected
            listItem.position = cardListPosition
        }
    }

    // Keeps the last badge count and whether it is shown, so the badge can stay laid out while it
    // disappears after endBadgeCount becomes null.
    val badgeState = remember { BasicComponentEndBadge() }
    if (endBadgeCount != null) {
        badgeState.count = endBadgeCount
        // Marked shown only after the composition commits.
        SideEffect { badgeState.shown = true }
    } else if (badgeState.shown) {
        // The animate call has an empty block and serves only to wait one badge scale-animation
        // duration; only then is the badge dropped from the layout.
        LaunchedEffect(badgeState) {
            animate(
                1f,
                0f,
                animationSpec = tween(
                    BadgeDefaults.ScaleAnimDurationMillis,
                ),
            ) { _, _ -> }
            badgeState.shown = false
        }
    }
    // Stays true during that wait, so the end column keeps its width until the badge has finished
    // hiding.
    val endBadgeVisible = endBadgeCount != null || badgeState.shown
    val hasEndActions = endActions != null || endBadgeVisible || (endIcon != null)

    // 处理分割线
    if (listItem != null && startAction == null && !hasEndActions) {
        val insetStartPadding = with(LocalDensity.current) {
            insideMargin.calculateStartPadding(LocalLayoutDirection.current).roundToPx()
        }
        SideEffect {
            listItem.dividerStart = insetStartPadding
        }
    }

    val extraTopPadding = cardListPosition.extraPaddingTop
    val extraBottomPadding = cardListPosition.extraPaddingBottom
    // The clickable and indication modifier sits before the padding, so the pressed area and
    // feedback cover the whole row including its margins. The minimum height adds the card
    // position's extra top and bottom padding, so those extras do not eat into the base height.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
            .heightIn(min = BasicComponentDefaults.minHeight + extraTopPadding + extraBottomPadding)
            .fillMaxWidth()
            .then(interactionModifier)
            .padding(insideMargin)
            .padding(top = extraTopPadding, bottom = extraBottomPadding),
    ) {
        if (startAction == null && !hasEndActions) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
                content = content,
            )
        } else {
            // Three-slot layout found by layoutId: "start", "center" and "end". Only "center" is
            // always present.
            Layout(
                content = {
                    if (startAction != null) {
                        Box(modifier = Modifier.layoutId("start")) {
                            startAction()
                            Badge(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(
                                        top = BasicComponentDefaults.startBadgeInset,
                                        end = BasicComponentDefaults.startBadgeInset,
                                    ),
                                visible = startBadge,
                            )
                        }
                    }
                    Column(
                        modifier = Modifier.layoutId("center"),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start,
                        content = content,
                    )
                    if (hasEndActions) {
                        Column(
                            modifier = Modifier.layoutId("end"),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.End,
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // While the badge is hiding, the count comes from badgeState and
                                // endBadgeVisible is false, so the Badge gets its last number but
                                // is told to hide.
                                BasicComponentEndDecorations(
                                    endBadgeCount = if (endBadgeVisible) endBadgeCount ?: badgeState.count else null,
                                    endBadgeVisible = endBadgeCount != null,
                                    endIcon = endIcon,
                                    hasEndActions = endActions != null,
                                )
                                endActions?.invoke(this)
                            }
                        }
                    }
                },
                // 起始、中间、末端三段布局；文本超过两行时起始操作对齐前两行的中心
                measurePolicy = remember(insideMargin, textLines, listItem) {
                    MeasurePolicy { measurables, constraints ->
                        val startSpacing = BasicComponentDefaults.startActionSpacing.roundToPx()
                        val endSpacing = BasicComponentDefaults.endActionsSpacing.roundToPx()
                        // The centre slot is always composed, so first() cannot fail. The start
                        // and end slots may be missing.
                        val startMeasurable = measurables.firstOrNull { it.layoutId == "start" }
                        val centerMeasurable = measurables.first { it.layoutId == "center" }
                        val endMeasurable = measurables.firstOrNull { it.layoutId == "end" }

                        val maxWidth = constraints.maxWidth
                        val maxHeight = constraints.maxHeight
                        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)

                        val startPlaceable = startMeasurable?.measure(looseConstraints)
                        val startWidth = startPlaceable?.width ?: 0
                        // The start gap only applies when the start slot has width, so an empty
                        // start action leaves no spacing.
                        val startGap = if (startWidth > 0) startSpacing else 0
                        val remainingWidth = (maxWidth - startWidth - startGap).coerceAtLeast(0)

                        // End width favours the centre text. Example: available 300, end preferred
                        // 200, end minimum 80, centre intrinsic 180 gives max(80, 120) = 120. With
                        // centre intrinsic 50 it gives max(80, 250) = 250, capped to 200. If the
                        // preferred width is at most the minimum, the end gets its preferred
                        // width. The result is always capped at available.
                        val endMaxWidth = if (endMeasurable == null) {
                            0
                        } else {
                            val available = (remainingWidth - endSpacing).coerceAtLeast(0)
                            val endPreferredWidth = endMeasurable.maxIntrinsicWidth(maxHeight)
                            val endMinWidth = BasicComponentDefaults.endLowPriorityMinWidth.roundToPx()
                            val endWidth = if (endPreferredWidth > endMinWidth) {
                                max(endMinWidth, available - centerMeasurable.maxIntrinsicWidth(maxHeight))
                                    .coerceAtMost(endPreferredWidth)
                            } else {
                                endPreferredWidth
                            }
                            endWidth.coerceAtMost(available)
                        }
                        val endPlaceable = endMeasurable?.measure(looseConstraints.copy(maxWidth = endMaxWidth))
                        val endWidth = endPlaceable?.width ?: 0

                        // The centre gets what is left after the start, the end and the end
                        // spacing. Spacing is skipped when the end has zero width, and the result
                        // never goes below zero.
                        val centerPlaceable = centerMeasurable.measure(
                            looseConstraints.copy(
                                maxWidth = (remainingWidth - endWidth - (if (endWidth > 0) endSpacing else 0))
                                    .coerceAtLeast(0),
                            ),
                        )

                        val startHeight = startPlaceable?.height ?: 0
                        val endHeight = endPlaceable?.height ?: 0
                        val centerHeight = centerPlaceable.height
                        val topPadding = insideMargin.calculateTopPadding().roundToPx()
                        val bottomPadding = insideMargin.calculateBottomPadding().roundToPx()
                        val lineCount = textLines?.lineCount ?: 1
                        // Needs a start action, a text record and more than REMAINING_TOTAL_LINE
                        // lines. Custom content or one or two lines use centring instead.
                        val alignStartToFirstLines =
                            startPlaceable != null && textLines != null && lineCount > REMAINING_TOTAL_LINE

                        var startY = 0
                        var layoutHeight = max(centerHeight, endHeight)
                        if (startPlaceable != null) {
                            if (alignStartToFirstLines) {
                                val firstLinesCenter = textLines?.firstTwoLinesCenter() ?: 0f
                                // minTop is measured from the row's outer top, so it can be
                                // negative and let the start action rise into the top inside
                                // margin. Example: firstLinesCenter 40 and start height 48 give
                                // 16, which stays 16 unless minTop is larger.
                                val minTop =
                                    BasicComponentDefaults.startActionMinTopMargin.roundToPx() - topPadding
                                startY = max((firstLinesCenter - startHeight / 2f).roundToInt(), minTop)
                                layoutHeight = max(layoutHeight, startY + startHeight)
                            } else {
                                // The margin is looked up from the start height in dp and the line
                                // count. Padding is subtracted because the outer Column already
                                // adds it. Example: margin 16, start 40, padding 12/12 gives 32 +
                                // 40 - 24 = 48 of content, 72 in total.
                                val verticalMargin = BasicComponentDefaults.startActionVerticalMargin(
                                    (startHeight / density).roundToInt(),
                                    lineCount,
                                ).roundToPx()
                                layoutHeight = max(
                                    layoutHeight,
                                    max(verticalMargin * 2 + startHeight - topPadding - bottomPadding, 0),
                                )
                            }
                        }

                        // Clamped to the incoming constraints. When the height is unbounded,
                        // layoutHeight itself is the upper bound.
                        val height = layoutHeight.coerceIn(
                            constraints.minHeight,
                            maxHeight.takeIf { it != Constraints.Infinity } ?: layoutHeight,
                        )
                        val centerX = startWidth + startGap
                        // Written during measurement: the divider starts under the centre column,
                        // offset by the inside start margin plus the start slot and its gap.
                        listItem?.dividerStart =
                            insideMargin.calculateStartPadding(layoutDirection).roundToPx() + centerX

                        // Takes the full maxWidth so the end slot can be pinned to the trailing
                        // edge. placeRelative mirrors all positions in right-to-left layouts.
                        layout(maxWidth, height) {
                            // Centring uses layoutHeight rather than the clamped height, so all
                            // slots share one vertical reference.
                            if (!alignStartToFirstLines) {
                                startY = (layoutHeight - startHeight) / 2
                            }
                            val centerY = (layoutHeight - centerHeight) / 2
                            val endY = (layoutHeight - endHeight).coerceAtLeast(0) / 2
                            startPlaceable?.placeRelative(0, startY)
                            centerPlaceable.placeRelative(centerX, centerY)
                            if (endPlaceable != null) {
                                endPlaceable.placeRelative(maxWidth - endPlaceable.width, endY)
                            }
                        }
                    }
                },
            )
        }
        if (bottomAction != null) {
            // The bottom action sits below the three-slot row, separated by a fixed 8dp gap,
            // inside the same padded and clickable column.
            Spacer(modifier = Modifier.height(8.dp))
            bottomAction()
        }
    }
}

@Composable
private fun BasicComponentEndDecorations(
    endBadgeCount: Int?,
    endBadgeVisible: Boolean,
    endIcon: @Composable (() -> Unit)?,
    hasEndActions: Boolean,
) {
    // Nothing is composed when there is neither a badge count nor an icon, so no empty Row adds
    // size to the end slot.
    if (endBadgeCount == null && endIcon == null) return
    val endDecorationSpacing = BasicComponentDefaults.endDecorationSpacing
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (endBadgeCount != null) {
            // Spacing after the badge only when something follows it, either the icon or the
            // caller's end actions.
            Badge(
                count = endBadgeCount,
                visible = endBadgeVisible,
                modifier = Modifier.padding(
                    end = if (endIcon != null || hasEndActions) {
                        endDecorationSpacing
                    } else {
                        0.dp
                    },
                ),
            )
        }
        if (endIcon != null) {
            // The icon box has a fixed size, with trailing spacing only when end actions follow
            // it.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .padding(
                        end = if (hasEndActions) {
                            endDecorationSpacing
                        } else {
                            0.dp
                        },
                    )
                    .size(BasicComponentDefaults.endIconSize),
            ) {
                endIcon()
            }
        }
    }
}

@Composable
private fun BasicComponentSelectedObserver(
    selected: Boolean,
    interactionSource: MutableInteractionSource,
) {
    // Holds the outstanding Enter, so each Enter is matched by exactly one Exit. A new source gets
    // a fresh lock.
    val selectedLock = remember(interactionSource) { BasicComponentSelectedLock() }
    LaunchedEffect(selected, interactionSource) {
        // The Enter is stored before the suspending emit, so a relaunch sees it as outstanding and
        // does not emit a second one.
        if (selected && selectedLock.enter == null) {
            val enter = COUITouchSelectInteraction.Enter().also {
                selectedLock.enter = it
            }
            interactionSource.emit(enter)
        } else if (!selected && selectedLock.enter != null) {
            selectedLock.enter?.let { lastEnter ->
                selectedLock.enter = null
                interactionSource.emit(COUITouchSelectInteraction.Exit(lastEnter))
            }
        }
    }
    // When the source changes or the observer leaves composition, the lock's release is given that
    // source.
    DisposableEffect(interactionSource) {
        onDispose {
            selectedLock.release(interactionSource)
        }
    }
}
