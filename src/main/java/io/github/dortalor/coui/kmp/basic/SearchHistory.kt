/*
 * Renders a search-history panel: a title row with a clear icon above a wrapping set of pill
 * chips, with optional expand and fold buttons. SearchHistory keeps a snapshot of the items while
 * its clear fade runs, then hands that list to SearchHistoryFlow. SearchHistoryFlow's custom
 * MeasurePolicy packs chips greedily into lines, counts how many lines the whole list would need,
 * and inserts the expand button (and, when expanded, the fold button) into specific lines. The
 * expanded flag and two Animatable alphas are shared between the expand/fold coroutines and the
 * placement block, which fades lines past the folded limit. FoldToggleButton drives a
 * frame-by-frame press scale through searchHistoryTogglePressScale.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.anim.COUIMoveEaseEasing
import io.github.dortalor.coui.kmp.squircle.squircleSurface
import io.github.dortalor.coui.kmp.theme.COUIFontScale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// alpha 不高于此值的子项不放置。
private const val ALPHA_EPSILON = 0.001f

// 清空时整体淡出的时长（毫秒）。
private const val CLEAR_DURATION_MILLIS = 300

// 展开按钮淡入/淡出时长（毫秒）。
private const val EXPAND_BUTTON_FADE_MILLIS = 250

// 布局中收起按钮占用的 id。
private const val FOLD_ID = -2

// 布局中展开按钮占用的 id。
private const val EXPAND_ID = -1

// 展开时隐藏项开始淡入前的延迟（毫秒）。
private const val HIDDEN_APPEAR_DELAY_MILLIS = 100L

// 展开时隐藏项淡入时长（毫秒）。
private const val HIDDEN_APPEAR_MILLIS = 400

// 收起时隐藏项淡出时长（毫秒）。
private const val HIDDEN_DISAPPEAR_MILLIS = 300

// 未按下。
private const val NO_PRESS = Long.MIN_VALUE

// 已按下但首帧时间尚未取得。
private const val PRESS_PENDING = Long.MIN_VALUE + 1L

/**
 * Scale the toggle button shrinks to while held; searchHistoryTogglePressScale also uses it as the
 * lower clamp of its result.
 */
private const val TOGGLE_PRESSED_SCALE = 0.9f

// 松手时按下缩放至少推进到的比例。
private const val TOGGLE_PRESS_HOLD_FRACTION = 0.8f

// 按下时的缩放动画时长（毫秒）。
private const val TOGGLE_PRESS_MILLIS = 200

// 松手 / 取消时的缩放回弹时长（毫秒）。
private const val TOGGLE_RELEASE_MILLIS = 340

/**
 * Trash-can icon for the clear button on an 18 by 18 viewport, built once on first access and then
 * reused.
 */
private val HistoryDeleteIcon: ImageVector by lazy {
    ImageVector.Builder(
        name = "HistoryDelete",
        defaultWidth = 18.dp,
        defaultHeight = 18.dp,
        viewportWidth = 18f,
        viewportHeight = 18f,
    ).apply {
        // A single filled path holds several subpaths; with EvenOdd fill, a region enclosed by
        // another subpath is left unpainted instead of being filled twice.
        path(
            fill = SolidColor(Color.Black),
            fillAlpha = 1f,
            pathFillType = PathFillType.EvenOdd,
        ) {
            moveTo(6.781f, 2.001f)
            curveTo(6.985f, 1.388f, 7.559f, 0.975f, 8.204f, 0.975f)
            horizontalLineTo(9.799f)
            curveTo(10.444f, 0.975f, 11.018f, 1.388f, 11.222f, 2.001f)
            lineTo(11.63f, 3.225f)
            horizontalLineTo(14.247f)
            horizontalLineTo(14.255f)
            horizontalLineTo(15.189f)
            curveTo(15.479f, 3.225f, 15.714f, 3.460f, 15.714f, 3.750f)
            curveTo(15.714f, 4.040f, 15.479f, 4.275f, 15.189f, 4.275f)
            horizontalLineTo(14.747f)
            lineTo(14.080f, 15.613f)
            curveTo(14.033f, 16.406f, 13.376f, 17.025f, 12.582f, 17.025f)
            horizontalLineTo(5.421f)
            curveTo(4.627f, 17.025f, 3.970f, 16.406f, 3.923f, 15.613f)
            lineTo(3.257f, 4.275f)
            horizontalLineTo(2.814f)
            curveTo(2.524f, 4.275f, 2.289f, 4.040f, 2.289f, 3.750f)
            curveTo(2.289f, 3.460f, 2.524f, 3.225f, 2.814f, 3.225f)
            horizontalLineTo(3.748f)
            horizontalLineTo(3.756f)
            horizontalLineTo(6.373f)
            lineTo(6.781f, 2.001f)
            close()
            moveTo(10.226f, 2.333f)
            lineTo(10.523f, 3.225f)
            horizontalLineTo(7.480f)
            lineTo(7.777f, 2.333f)
            curveTo(7.839f, 2.149f, 8.011f, 2.025f, 8.204f, 2.025f)
            horizontalLineTo(9.799f)
            curveTo(9.993f, 2.025f, 10.165f, 2.149f, 10.226f, 2.333f)
            close()
            moveTo(4.308f, 4.275f)
            horizontalLineTo(6.023f)
            horizontalLineTo(6.752f)
            horizontalLineTo(11.252f)
            horizontalLineTo(11.980f)
            horizontalLineTo(13.695f)
            lineTo(13.031f, 15.551f)
            curveTo(13.017f, 15.789f, 12.821f, 15.975f, 12.582f, 15.975f)
            horizontalLineTo(5.421f)
            curveTo(5.183f, 15.975f, 4.986f, 15.789f, 4.972f, 15.551f)
            lineTo(4.308f, 4.275f)
            close()
            moveTo(7.089f, 7.483f)
            curveTo(7.079f, 7.193f, 6.837f, 6.966f, 6.547f, 6.975f)
            curveTo(6.257f, 6.985f, 6.030f, 7.227f, 6.039f, 7.517f)
            lineTo(6.228f, 13.329f)
            curveTo(6.237f, 13.619f, 6.479f, 13.847f, 6.769f, 13.837f)
            curveTo(7.059f, 13.828f, 7.286f, 13.585f, 7.277f, 13.295f)
            lineTo(7.089f, 7.483f)
            close()
            moveTo(11.965f, 7.517f)
            curveTo(11.974f, 7.227f, 11.747f, 6.985f, 11.457f, 6.975f)
            curveTo(11.167f, 6.966f, 10.925f, 7.193f, 10.915f, 7.483f)
            lineTo(10.727f, 13.295f)
            curveTo(10.717f, 13.585f, 10.945f, 13.828f, 11.235f, 13.837f)
            curveTo(11.524f, 13.847f, 11.767f, 13.619f, 11.776f, 13.329f)
            lineTo(11.965f, 7.517f)
            close()
            moveTo(9.002f, 6.975f)
            curveTo(9.292f, 6.975f, 9.527f, 7.210f, 9.527f, 7.500f)
            verticalLineTo(13.312f)
            curveTo(9.527f, 13.602f, 9.292f, 13.837f, 9.002f, 13.837f)
            curveTo(8.712f, 13.837f, 8.477f, 13.602f, 8.477f, 13.312f)
            verticalLineTo(7.500f)
            curveTo(8.477f, 7.210f, 8.712f, 6.975f, 9.002f, 6.975f)
            close()
        }
    }.build()
}

/**
 * Stroke-only chevron whose middle point (8,10) sits below its ends (y 6), used on the expand
 * button.
 */
private val ExpandArrowIcon: ImageVector by lazy { toggleArrow("ExpandArrow", "M4,6L8,10L12,6") }

/**
 * Mirror of the expand chevron with the middle point above the ends, used on the fold button.
 */
private val FoldArrowIcon: ImageVector by lazy { toggleArrow("FoldArrow", "M4,10L8,6L12,10") }

// cubic-bezier(0.3, 0, 0.1, 1)：中段快、末段强缓出。

/**
 * 搜索历史组件：顶部一行标题（[title]）与清空按钮，其下为可换行排列的历史条目胶囊。
 * [expandable] 为 true 且条目超过 [maxLinesFolded] 行时显示展开按钮，展开后最多显示
 * [maxLinesExpanded] 行并显示收起按钮。
 *
 * @param title 标题文本。
 * @param items 搜索历史条目；为空时不显示任何内容。
 * @param onItemClick 点击某条历史记录的回调。
 * @param onClear 点击清空按钮的回调；点击后组件先保留当前条目并整体淡出。
 * @param modifier 外层修饰符。
 * @param expandable 是否支持展开/收起，默认 true。
 * @param maxLinesFolded 折叠态最大行数。
 * @param maxLinesExpanded 展开态最大行数。
 * @param clearContentDescription 清空按钮的无障碍描述文字。
 * @param colors 各部分的颜色。
 * @param insideMargin 内边距。
 */
@Composable
fun SearchHistory(
    title: String,
    items: List<String>,
    onItemClick: (String) -> Unit,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
    expandable: Boolean = true,
    maxLinesFolded: Int = SearchHistoryDefaults.MaxLinesFolded,
    maxLinesExpanded: Int = SearchHistoryDefaults.MaxLinesExpanded,
    clearContentDescription: String? = null,
    colors: SearchHistoryColors = SearchHistoryDefaults.searchHistoryColors(),
    insideMargin: PaddingValues = SearchHistoryDefaults.insideMargin(),
) {
    // Scope for the clear fade, which must outlive the click callback that starts it.
    val scope = rememberCoroutineScope()
    // The click lambda reads currentOnClear.value at click time, so it always calls the latest
    // onClear passed by the caller.
    val currentOnClear = rememberUpdatedState(onClear)

    // 清空时整体淡出；淡出期间 displayedItems 保留清空前的条目。
    val alphaAnimatable = remember { Animatable(1f) }
    // Null means no clear is in progress; a non-null value is the list frozen at the moment the
    // clear icon was tapped.
    var displayedItems by remember { mutableStateOf<List<String>?>(null) }
    // During the fade the snapshot wins, so the content stays visible even if the caller empties
    // items inside onClear.
    val visibleItems = displayedItems ?: items

    // An empty list emits nothing at all, neither title nor clear icon; this check runs after the
    // remember calls so their slots stay stable.
    if (visibleItems.isEmpty()) return

    // Reading the alpha inside the graphicsLayer block means each fade frame only redraws the
    // layer instead of recomposing the column.
    val styleModifier =
        modifier.graphicsLayer {
            alpha = alphaAnimatable.value
        }

    Column(
        modifier = styleModifier.padding(insideMargin),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 标题栏：标题 + 清空按钮。
        Row(
            modifier = Modifier.padding(vertical = SearchHistoryDefaults.TitleVerticalPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = colors.titleColor,
                style = SearchHistoryDefaults.titleTextStyle(),
            )
            // The interaction source is handed to clickable, which reports press state to the
            // circular indication.
            val interactionSource = remember { MutableInteractionSource() }
            // The indication object is rebuilt only when clearPressColor changes.
            val clearPressIndication =
                remember(colors.clearPressColor) {
                    CircularPressIndication(SearchHistoryDefaults.ClearPressRadius, colors.clearPressColor)
                }
            Icon(
                imageVector = HistoryDeleteIcon,
                contentDescription = clearContentDescription,
                modifier =
                    Modifier
                        .size(SearchHistoryDefaults.ClearIconSize)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = clearPressIndication,
                            role = Role.Button,
                            onClick = {
                                // 已在清空中则忽略重复点击。
                                if (displayedItems == null) {
                                    // The snapshot is taken before the callback runs, so whatever
                                    // onClear does to items cannot change what is shown while
                                    // fading.
                                    displayedItems = items
                                    // The null check above makes repeated taps during the fade do
                                    // nothing, so onClear runs once per clear.
                                    currentOnClear.value.invoke()
                                    scope.launch {
                                        // Fades the whole panel to zero over 300 ms; if the
                                        // coroutine is cancelled here, the two steps below do not
                                        // run.
                                        alphaAnimatable.animateTo(0f, tween(durationMillis = CLEAR_DURATION_MILLIS))
                                        // Dropping the snapshot makes visibleItems fall back to
                                        // the caller's current list; if that list is now empty,
                                        // the early return hides everything.
                                        displayedItems = null
                                        // The alpha is reset only after the snapshot is cleared,
                                        // so a list that is still non-empty reappears fully
                                        // opaque.
                                        alphaAnimatable.snapTo(1f)
                                    }
                                }
                            },
                        ),
                tint = colors.clearIconColor,
            )
        }

        // Receives the snapshot while a clear fade runs, so the chips do not reflow during the
        // fade.
        SearchHistoryFlow(
            items = visibleItems,
            onItemClick = onItemClick,
            expandable = expandable,
            maxLinesFolded = maxLinesFolded,
            maxLinesExpanded = maxLinesExpanded,
            colors = colors,
            modifier = Modifier.padding(top = SearchHistoryDefaults.FlowTopMargin),
        )
    }
}

/**
 * Lays out the chips as a wrapping flow limited to a number of lines, with an expand button at the
 * end of the last folded line and, when expanded, a fold button at the end of the last line.
 * Expansion state survives recreation through rememberSaveable, and the two alphas are seeded from
 * it so restored content starts fully shown or hidden.
 */
@Composable
private fun SearchHistoryFlow(
    items: List<String>,
    onItemClick: (String) -> Unit,
    expandable: Boolean,
    maxLinesFolded: Int,
    maxLinesExpanded: Int,
    colors: SearchHistoryColors,
    modifier: Modifier = Modifier,
) {
    // Scope for expand and fold animations; animationJob holds the single running one so a new
    // toggle cancels the previous one.
    val scope = rememberCoroutineScope()
    var expanded by rememberSaveable { mutableStateOf(false) }
    // Alpha for content past the folded line limit and for the fold button: 1 when expanded, 0
    // when folded.
    val hiddenItemsAlpha = remember { Animatable(if (expanded) 1f else 0f) }
    // Alpha for the expand button, the inverse of hiddenItemsAlpha at rest.
    val expandButtonAlpha = remember { Animatable(if (expanded) 0f else 1f) }
    // Holds the running expand or fold coroutine so the next toggle can cancel it; both animate
    // from whatever value they reached.
    var animationJob by remember { mutableStateOf<Job?>(null) }

    // Dp spacings, converted to pixels inside the measure block where a Density is available.
    val hSpacing = SearchHistoryDefaults.ItemSpacing
    val vSpacing = SearchHistoryDefaults.LineSpacing

    // Sets expanded first so the next measure pass already lays out the extra lines; they stay
    // invisible until hiddenItemsAlpha rises. The expand button fades out over 250 ms in a child
    // coroutine while the hidden items wait 100 ms and then fade in over 400 ms, so the whole step
    // takes about 500 ms.
    val expand: () -> Unit = {
        animationJob?.cancel()
        expanded = true
        animationJob =
            scope.launch {
                launch { expandButtonAlpha.animateTo(0f, tween(durationMillis = EXPAND_BUTTON_FADE_MILLIS)) }
                delay(HIDDEN_APPEAR_DELAY_MILLIS)
                hiddenItemsAlpha.animateTo(1f, tween(durationMillis = HIDDEN_APPEAR_MILLIS))
            }
    }

    // Keeps expanded true while the extra lines fade out over 300 ms, so they remain laid out and
    // the panel height does not jump mid-fade. Only after the fade does the height collapse to the
    // folded line count, and then the expand button fades back in over 250 ms.
    val fold: () -> Unit = {
        animationJob?.cancel()
        animationJob =
            scope.launch {
                hiddenItemsAlpha.animateTo(0f, tween(durationMillis = HIDDEN_DISAPPEAR_MILLIS))
                expanded = false
                expandButtonAlpha.animateTo(1f, tween(durationMillis = EXPAND_BUTTON_FADE_MILLIS))
            }
    }

    // 子项顺序：所有历史条目，然后是展开按钮、收起按钮。
    val measurePolicy =
        remember(expandable, maxLinesExpanded, maxLinesFolded) {
            // Reads expanded and both alphas as state inside measure and placement, so changes
            // re-run layout without creating a new policy; only the three keys recreate it.
            MeasurePolicy { measurables, constraints ->
                val maxWidthPx = constraints.maxWidth
                // Children get a zero minimum, the parent's maximum width and unbounded height, so
                // each chip or button takes its own natural size.
                val childOnlyConstraints = Constraints(maxWidth = maxWidthPx)
                // Relies on the content order in Layout below: every item chip first, then the
                // expand button, then the fold button.
                val chipMeasurables = measurables.subList(0, measurables.size - 2)
                val expandMeasurable = measurables[measurables.size - 2]
                val foldMeasurable = measurables[measurables.size - 1]

                // Both buttons are measured on every pass, even when neither will be placed,
                // because the packing checks need their widths.
                val placeables = chipMeasurables.map { it.measure(childOnlyConstraints) }
                val expandBtn = expandMeasurable.measure(childOnlyConstraints)
                val foldBtn = foldMeasurable.measure(childOnlyConstraints)

                val itemHSpacing = hSpacing.roundToPx()
                val itemVSpacing = vSpacing.roundToPx()

                // Expanded is only honoured when expandable is true; otherwise the folded limit
                // always applies.
                val effectiveMaxLines =
                    if (expandable) {
                        if (expanded) maxLinesExpanded else maxLinesFolded
                    } else {
                        maxLinesFolded
                    }

                // Greedy packing: a chip joins the current line if canAdd accepts it, opens a new
                // line while the line count is below the limit, and otherwise stops, dropping it
                // and every later chip. Example with max width 300 and spacing 8: widths 100 and
                // 120 share a line (100+8+120=228), while a following 90 would need 326, so it
                // starts line two.
                val lines = mutableListOf<MutableList<Int>>()
                // Starts with one empty line so lines.last() is always valid, even with zero
                // chips.
                lines.add(mutableListOf())
                for (index in placeables.indices) {
                    val currentLine = lines.last()
                    if (canAdd(itemHSpacing, maxWidthPx, expandBtn, foldBtn, placeables, currentLine, index)) {
                        currentLine.add(index)
                    } else if (lines.size < effectiveMaxLines) {
                        lines.add(mutableListOf(index))
                    } else {
                        break
                    }
                }

                // 不限行数时全部条目需要的行数，用来决定是否需要展开按钮。
                var totalNeededLines = 0
                var rowWidth = 0
                var posInRow = 0
                for (index in placeables.indices) {
                    val w = placeables[index].width
                    when {
                        posInRow == 0 -> {
                            rowWidth = minOf(w, maxWidthPx)
                            totalNeededLines++
                            posInRow++
                        }

                        // Same overflow test as canAdd with spacing included; the first chip of a
                        // row counts at most maxWidthPx.
                        rowWidth + w + itemHSpacing > maxWidthPx -> {
                            totalNeededLines++
                            rowWidth = minOf(w, maxWidthPx)
                            posInRow = 0
                            posInRow++
                        }

                        else -> {
                            rowWidth += w + itemHSpacing
                            posInRow++
                        }
                    }
                }
                // The button appears only when the full list overflows the folded limit and the
                // folded part actually fills that many lines; the last condition also keeps
                // lines[maxLinesFolded - 1] in range.
                val needsExpandBtn = expandable && totalNeededLines > maxLinesFolded && lines.size >= maxLinesFolded

                // Index and line of a chip pushed out to make room for the expand button; -1 means
                // no chip was moved.
                var placedSuffixIndex = -1
                var placedSuffixLineIndex = -1

                if (needsExpandBtn) {
                    // 折叠态最后一行放不下按钮时，让出该行最后一个条目给展开按钮。
                    val overflowLineIndex = maxLinesFolded - 1
                    // The button goes at the end of the last folded line. Example: used width 280,
                    // spacing 8, button width 32 gives 320 > 300, so that line's last chip is
                    // moved out. The fit check uses the fold button's width.
                    val targetLine = lines[overflowLineIndex]
                    val possibleSuffixIndex = targetLine.lastOrNull()
                    if (possibleSuffixIndex != null &&
                        !canAdd(itemHSpacing, maxWidthPx, expandBtn, foldBtn, placeables, targetLine, FOLD_ID)
                    ) {
                        // The moved chip is not kept in any line; placement draws it on top of the
                        // expand button's slot instead, so expanding reveals it where the button
                        // was.
                        targetLine.removeAt(targetLine.size - 1)
                        placedSuffixIndex = possibleSuffixIndex
                        placedSuffixLineIndex = overflowLineIndex
                    }
                    // The expand button stays in this line when expanded too, so the moved chip
                    // still has a position; it is then drawn at expandButtonAlpha, which is near
                    // zero.
                    targetLine.add(EXPAND_ID)
                    // When expanded, the fold button ends the last line, replacing that line's
                    // final entry if the expand-button width does not fit after it; that replaced
                    // chip is not drawn anywhere.
                    if (expanded) {
                        val lastLine = lines.last()
                        if (lastLine.lastOrNull() != null &&
                            !canAdd(
                                itemHSpacing = itemHSpacing,
                                maxWidth = maxWidthPx,
                                expandBtn = expandBtn,
                                foldBtn = foldBtn,
                                placeables = placeables,
                                line = lastLine,
                                nextId = EXPAND_ID,
                            )
                        ) {
                            lastLine.removeAt(lastLine.size - 1)
                        }
                        lastLine.add(FOLD_ID)
                    }
                }

                // Each line is as tall as its tallest child; an empty line counts as zero.
                val lineHeights = lines.map { line ->
                    line.maxOfOrNull { heightOf(expandBtn, foldBtn, placeables, it) } ?: 0
                }
                // Folded height counts maxLinesFolded lines (capped by lines.size in linesHeight),
                // and expanded height counts every packed line.
                val visibleLinesCount = if (expanded) lines.size else maxLinesFolded
                val boxHeight = linesHeight(lines, lineHeights, itemVSpacing, visibleLinesCount)
                // With a bounded width the flow fills it; otherwise it shrinks to its widest
                // packed line.
                val boxWidth =
                    if (constraints.hasBoundedWidth) {
                        maxWidthPx
                    } else {
                        lines.maxOf { usedWidthOfLine(maxWidthPx, itemHSpacing, expandBtn, foldBtn, placeables, it) }
                    }
                layout(constraints.constrainWidth(boxWidth), constraints.constrainHeight(boxHeight)) {
                    // Reading the alphas inside the placement block means animation frames trigger
                    // only re-placement, not a new measure pass.
                    val hiddenAlpha = hiddenItemsAlpha.value
                    val expandAlpha = expandButtonAlpha.value
                    var y = 0
                    lines.forEachIndexed { lineIndex, line ->
                        if (y < boxHeight) {
                            var x = 0
                            line.forEach { childId ->
                                val placeable =
                                    when (childId) {
                                        EXPAND_ID -> expandBtn
                                        FOLD_ID -> foldBtn
                                        else -> placeables[childId]
                                    }
                                // Alpha rule: the expand button follows expandButtonAlpha; the
                                // fold button and every line past the folded limit follow
                                // hiddenItemsAlpha; the folded lines are always opaque.
                                val childAlpha =
                                    when {
                                        childId == EXPAND_ID -> expandAlpha
                                        childId == FOLD_ID || lineIndex >= maxLinesFolded -> hiddenAlpha
                                        else -> 1f
                                    }

                                // Children at or below the epsilon are left unplaced, so a
                                // faded-out button or line neither draws nor receives taps.
                                if (childAlpha > ALPHA_EPSILON) {
                                    placeable.placeRelativeWithLayer(x, y) { alpha = childAlpha }
                                }

                                // 让位的条目与隐藏项同步显隐，叠放在展开按钮的位置。
                                if (childId == EXPAND_ID && placedSuffixIndex >= 0 && lineIndex == placedSuffixLineIndex && hiddenAlpha > ALPHA_EPSILON) {
                                    placeables[placedSuffixIndex]
                                        .placeRelativeWithLayer(x, y) {
                                            alpha = hiddenAlpha
                                        }
                                }

                                // Advances by the child's own width plus spacing, matching the
                                // widths used in the packing checks.
                                x += placeable.width + itemHSpacing
                            }
                            // Moves down by this line's tallest child plus line spacing.
                            y += lineHeights[lineIndex] + itemVSpacing
                        }
                    }
                }
            }
        }

    // Content order must match the slicing in the measure policy: chips, then expand button, then
    // fold button.
    Layout(
        content = {
            items.forEach { item ->
                val onClick = remember(onItemClick, item) { { onItemClick(item) } }
                HistoryChip(text = item, colors = colors, onClick = onClick)
            }
            FoldToggleButton(icon = ExpandArrowIcon, colors = colors, onClick = expand)
            FoldToggleButton(icon = FoldArrowIcon, colors = colors, onClick = fold)
        },
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}

// 历史条目胶囊；限制字体缩放，避免固定高度内的文字被裁切。
@Composable
private fun HistoryChip(
    text: String,
    colors: SearchHistoryColors,
    onClick: () -> Unit,
) {
    // Replaces fontScale with the value from COUIFontScale.suitableFontScale; the original Density
    // object is reused when the scale is unchanged, so the remembered value only changes when the
    // inputs do.
    val density = LocalDensity.current
    val clampedScale = COUIFontScale.suitableFontScale(density.fontScale, 4)
    val clampedDensity =
        remember(density, clampedScale) {
            if (clampedScale != density.fontScale) Density(density.density, clampedScale) else density
        }
    // Only the chip sees the adjusted density; dp sizes stay the same because density.density is
    // copied unchanged.
    CompositionLocalProvider(LocalDensity provides clampedDensity) {
        // Corner radius equal to half the height makes a pill shape; width is bounded by
        // ChipMinWidth and ChipMaxWidth, so long labels stay within the maximum.
        SuggestionChip(
            onClick = onClick,
            label = text,
            cornerRadius = SearchHistoryDefaults.ChipHeight / 2f,
            minWidth = SearchHistoryDefaults.ChipMinWidth,
            minHeight = SearchHistoryDefaults.ChipHeight,
            maxWidth = SearchHistoryDefaults.ChipMaxWidth,
            colors =
                ChipDefaults.chipColors(
                    containerColor = colors.chipColor,
                    contentColor = colors.chipContentColor,
                ),
            insideMargin =
                PaddingValues(
                    horizontal = SearchHistoryDefaults.ChipHorizontalPadding,
                ),
        )
    }
}

// 展开/收起按钮：圆角底色加箭头图标，按下时缩小、松手回弹。
@Composable
private fun FoldToggleButton(
    icon: ImageVector,
    colors: SearchHistoryColors,
    onClick: () -> Unit,
) {
    // The same source feeds clickable and the collector below, so every press event reaches the
    // scale animation.
    val interactionSource = remember { MutableInteractionSource() }
    val pressScale = remember { Animatable(1f) }
    // Keeps the press state local to one collector coroutine; pressJob is the single running scale
    // animation, either the press shrink or the release bounce.
    LaunchedEffect(interactionSource) {
        // 按下起始时间：NO_PRESS 为未按下，PRESS_PENDING 为已按下但首帧未到。
        var pressStartMillis = NO_PRESS
        var pressFrom = 1f
        var pressJob: Job? = null
        interactionSource.interactions.collect { interaction ->
            when (interaction) {
                is PressInteraction.Press -> {
                    // A new press cancels any running release bounce and continues from the
                    // current scale, so rapid taps do not jump.
                    pressJob?.cancel()
                    pressFrom = pressScale.value
                    // Marks the button as pressed before the first frame time is known, so a
                    // release arriving before that frame still counts as a press.
                    pressStartMillis = PRESS_PENDING
                    pressJob =
                        launch {
                            // Uses frame time instead of a tween so the scale is snapped each
                            // frame from searchHistoryTogglePressScale and can be read mid-way by
                            // the release branch.
                            val start = withFrameMillis { it }
                            pressStartMillis = start
                            var elapsed = 0f
                            while (elapsed < TOGGLE_PRESS_MILLIS) {
                                elapsed = (withFrameMillis { it } - start).toFloat()
                                pressScale.snapTo(searchHistoryTogglePressScale(from = pressFrom, elapsedMillis = elapsed))
                            }
                        }
                }

                is PressInteraction.Release,
                is PressInteraction.Cancel,
                -> {
                    // Captures the press job before it is replaced, so the release coroutine can
                    // wait on it and then cancel it.
                    val pressing = pressJob
                    val wasPressed = pressStartMillis != NO_PRESS
                    pressStartMillis = NO_PRESS
                    pressJob =
                        launch {
                            // 轻点时先让按下缩放推进到一定程度再回弹。
                            val holdScale = 1f - (1f - TOGGLE_PRESSED_SCALE) * TOGGLE_PRESS_HOLD_FRACTION
                            // hold scale is 1 - 0.1 * 0.8 = 0.92. A quick tap keeps the press
                            // animation running, one frame at a time, until the scale drops to
                            // 0.92 or the press job ends, so the shrink is visible before bouncing
                            // back.
                            while (wasPressed && pressing?.isActive == true && pressScale.value > holdScale) {
                                withFrameMillis { }
                            }
                            pressing?.cancel()
                            // Springs back from whatever scale was reached to 1 over 340 ms with
                            // the shared move easing.
                            pressScale.animateTo(
                                targetValue = 1f,
                                animationSpec = tween(durationMillis = TOGGLE_RELEASE_MILLIS, easing = COUIMoveEaseEasing),
                            )
                        }
                }
            }
        }
    }
    // Reads the scale inside graphicsLayer so press frames only redraw the layer. The clickable
    // uses no indication, so the scale is the only press feedback, and the arrow icon has no
    // content description.
    Box(
        modifier =
            Modifier
                .graphicsLayer {
                    scaleX = pressScale.value
                    scaleY = pressScale.value
                }.size(SearchHistoryDefaults.ChipHeight)
                .squircleSurface(colors.toggleButtonColor, SearchHistoryDefaults.ChipHeight / 2f)
                .clickable(interactionSource = interactionSource, indication = null, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(SearchHistoryDefaults.ToggleIconSize),
            tint = colors.toggleIconColor,
        )
    }
}

/**
 * Builds a 16 by 16 stroke-only vector from SVG-style path data parsed by addPathNodes, with round
 * caps and joins and no fill.
 */
private fun toggleArrow(
    name: String,
    pathData: String,
): ImageVector =
    ImageVector
        .Builder(
            name = name,
            defaultWidth = 16.dp,
            defaultHeight = 16.dp,
            viewportWidth = 16f,
            viewportHeight = 16f,
        ).apply {
            addPath(
                pathData = addPathNodes(pathData),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 0.933333f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }.build()

/**
 * Interpolates from the scale at press time toward the pressed scale along COUIMoveEaseEasing over
 * 200 ms. The fraction is clamped to [0, 1], so any elapsed time of 200 ms or more gives the full
 * step. With from = 1, an eased value e gives 1 - 0.1 * e, and the result is kept within [0.9, 1].
 */
fun searchHistoryTogglePressScale(
    from: Float,
    elapsedMillis: Float,
): Float {
    val fraction = (elapsedMillis / TOGGLE_PRESS_MILLIS).coerceIn(0f, 1f)
    val eased = COUIMoveEaseEasing.transform(fraction)
    return (from + (TOGGLE_PRESSED_SCALE - from) * eased).coerceIn(TOGGLE_PRESSED_SCALE, 1f)
}

/**
 * An empty line accepts any child, so a chip wider than the line still gets a line of its own.
 * Otherwise the line's used width, one spacing and the next child's width must fit within
 * maxWidth; ids are chip indices or EXPAND_ID and FOLD_ID.
 */
private fun canAdd(
    itemHSpacing: Int,
    maxWidth: Int,
    expandBtn: Placeable,
    foldBtn: Placeable,
    placeables: List<Placeable>,
    line: List<Int>,
    nextId: Int,
): Boolean =
    line.isEmpty() ||
        usedWidthOfLine(maxWidth, itemHSpacing, expandBtn, foldBtn, placeables, line) +
        itemHSpacing +
        widthOf(expandBtn, foldBtn, placeables, nextId) <= maxWidth

/**
 * Maps a line entry to its measured width: the two negative ids select the buttons and any other
 * value indexes the chip placeables.
 */
private fun widthOf(
    expandBtn: Placeable,
    foldBtn: Placeable,
    placeables: List<Placeable>,
    id: Int,
): Int =
    when (id) {
        EXPAND_ID -> expandBtn.width
        FOLD_ID -> foldBtn.width
        else -> placeables[id].width
    }

/**
 * Height counterpart of widthOf, used to find the tallest child in each line.
 */
private fun heightOf(
    expandBtn: Placeable,
    foldBtn: Placeable,
    placeables: List<Placeable>,
    id: Int,
): Int =
    when (id) {
        EXPAND_ID -> expandBtn.height
        FOLD_ID -> foldBtn.height
        else -> placeables[id].height
    }

/**
 * Sums the widths of a line with one spacing between neighbours. The first entry is capped at
 * maxWidth, the same rule the unlimited line count applies.
 */
private fun usedWidthOfLine(
    maxWidth: Int,
    itemHSpacing: Int,
    expandBtn: Placeable,
    foldBtn: Placeable,
    placeables: List<Placeable>,
    line: List<Int>,
): Int {
    var w = 0
    line.forEachIndexed { i, id ->
        w +=
            if (i == 0) {
                minOf(widthOf(expandBtn, foldBtn, placeables, id), maxWidth)
            } else {
                itemHSpacing + widthOf(expandBtn, foldBtn, placeables, id)
            }
    }
    return w
}

/**
 * Height of the first lineCount lines, capped at the number of packed lines, with spacing only
 * between them. Example: heights 32, 32, 32, spacing 8, lineCount 2 gives 32 + 32 + 8 = 72; a
 * count of zero or less gives 0.
 */
private fun linesHeight(
    lines: List<List<Int>>,
    lineHeights: List<Int>,
    vSpacing: Int,
    lineCount: Int,
): Int {
    val n = minOf(lineCount, lines.size)
    if (n <= 0) return 0
    val contentHeight = (0 until n).sumOf { lineHeights[it] }
    return contentHeight + vSpacing * (n - 1)
}
