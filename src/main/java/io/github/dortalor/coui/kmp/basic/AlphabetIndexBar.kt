/*
 * Draws a vertical bar of keys, optionally led by a collect key drawn as an icon, and turns taps
 * and drags on it into key selections, with haptic ticks and a floating bubble beside the bar.
 * buildIndexRows maps the key count and height to row geometry. It is called when measuring, at
 * every press for hit testing, and in the cached draw pass, so all three agree on where each row
 * sits. When not every key fits, letterLimitLevels offers denser levels in which dot rows stand
 * for runs of keys. IndexBarState is shared by the gesture handler, drawing and bubble placement.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.VectorPainter
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiScaledHaptic
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * COUI 风格的字母索引栏。
 *
 * 组件会在同一个触摸层处理点选与拖动，命中后通过 [onKeySelected] 返回对应的 key。
 */
@Composable
public fun AlphabetIndexBar(
    onKeySelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    selectedKey: String? = null,
    keys: List<String> = AlphabetIndexBarDefaults.Keys,
    availableKeys: Set<String>? = null,
    showCollectKey: Boolean = true,
    hapticFeedbackEnabled: Boolean = true,
    colors: AlphabetIndexBarColors = AlphabetIndexBarDefaults.alphabetIndexBarColors(),
) {
    // When shown, the collect key always sits at index 0, shifting every letter by one;
    // buildIndexRows and the bubble's collect check depend on that position.
    val allKeys = remember(keys, showCollectKey) {
        if (showCollectKey) {
            listOf(AlphabetIndexBarDefaults.CollectKey) + keys
        } else {
            keys
        }
    }
    // One flag per entry in allKeys order; a null availableKeys makes every key selectable. The
    // array feeds both the accessibility actions and row hit testing.
    val hasValue = remember(allKeys, availableKeys) {
        BooleanArray(allKeys.size) { index ->
            availableKeys == null || allKeys[index] in availableKeys
        }
    }
    // The handler and flags are read through updated state, so the long-running pointer block sees
    // the latest values without restarting when they change.
    val currentOnKeySelected by rememberUpdatedState(onKeySelected)
    val currentVibrate by rememberUpdatedState(rememberCouiScaledHaptic())
    val currentHapticFeedbackEnabled by rememberUpdatedState(hapticFeedbackEnabled)
    val scope = rememberCoroutineScope()
    // The cache is sized from the key count so the per-key layouts measured in drawIndexBarCached
    // can be reused across redraws.
    val textMeasurer = rememberTextMeasurer(cacheSize = allKeys.size + 2)
    // Remembered without keys, so later changes to selectedKey reach the state only through the
    // effect below.
    val state = remember {
        IndexBarState(selectedKey)
    }
    val collectIcon = rememberVectorPainter(couiIndexCollectIcon)

    // An outside selection is applied only while no finger is down, so a parent echoing back the
    // key chosen mid-drag cannot fight the drag.
    LaunchedEffect(selectedKey) {
        if (!state.inTouch) {
            state.externalKey = selectedKey
        }
    }

    Layout(
        content = {
            IndexBubble(
                text = state.bubbleText,
                isCollect = state.bubbleIsCollect,
                colors = colors
            )
        },
        modifier = modifier
            .semantics(mergeDescendants = false) {
                // Only keys flagged in hasValue become custom actions; each reports its key
                // directly and returns true, with no bubble or haptics.
                val selectableKeys = allKeys.filterIndexed { index, _ ->
                    hasValue[index]
                }
                customActions = selectableKeys.map { key ->
                    CustomAccessibilityAction(key) {
                        currentOnKeySelected(key)
                        true
                    }
                }
            }
            .pointerInput(allKeys, hasValue, showCollectKey) {
                // The tracker and haptic timestamp live for the whole pointerInput block: velocity
                // is reset per gesture, while the vibration throttle spans gestures.
                val tracker = VelocityTracker()
                // Uptime of the last haptic tick; -1 until the first one.
                var lastVibrateTime = -1L

                // Everything after the hit test runs only when the key under the finger differs
                // from the displayed one, so holding still does nothing. A tick fires only when
                // the row index also changes, haptics are on, and at least 25 ms have passed since
                // the previous tick; a key change with the same row index updates silently. Tick
                // strength follows the current vertical speed.
                fun handle(rows: IndexRows, y: Float, canStartFromClick: Boolean, currentTime: Long) {
                    val hit = rows.select(y, hasValue) ?: return
                    val key = allKeys[hit.originalIndex]
                    if (key != state.displayKey) {
                        state.displayKey = key
                        if (hit.rowIndex != state.selectedRow && currentHapticFeedbackEnabled) {
                            val lastTime = lastVibrateTime
                            if (lastTime < 0L || currentTime - lastTime >= IndexBarMinVibrateIntervalMillis) {
                                lastVibrateTime = currentTime
                                currentVibrate(
                                    CouiHapticEffect.Strength,
                                    indexBarHapticIntensity(
                                        abs(tracker.calculateVelocity().y)
                                    )
                                )
                            }
                        }
                        state.selectedRow = hit.rowIndex
                        val row = rows.rows[hit.rowIndex]
                        state.bubbleText = key
                        // The bubble shows the larger icon instead of text only for index 0 while
                        // the collect key is shown.
                        state.bubbleIsCollect = showCollectKey && hit.originalIndex == 0
                        // The bubble centers on the middle of the hit row, not on the finger, so
                        // it steps from row to row.
                        state.bubbleCenterY = (row.top + row.bottom) / 2f
                        currentOnKeySelected(key)
                        // canStartFromClick is true only for the initial press and false for every
                        // later move.
                        state.showBubble(scope, canStartFromClick)
                    }
                }

                awaitEachGesture {
                    val down = awaitFirstDown(requireUnconsumed = false)
                    // Rows are rebuilt at each press from the current height, so hit testing uses
                    // the same layout as the draw pass even after a resize.
                    val rows = buildIndexRows(allKeys.size, showCollectKey, size.height.toFloat(), this)
                    // inTouch stays true until the tracked pointer lifts or leaves the event,
                    // blocking external key updates for the whole gesture.
                    state.inTouch = true
                    tracker.resetTracking()
                    tracker.addPosition(down.uptimeMillis, down.position)
                    // Consuming the down and every move keeps parents, such as a scrolling list,
                    // from also handling the drag.
                    down.consume()
                    handle(rows, down.position.y, true, down.uptimeMillis)
                    while (true) {
                        // Only the pointer that started the gesture is followed; the loop ends
                        // once it is released or missing from an event.
                        val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                        if (!change.pressed) break
                        tracker.addPosition(change.uptimeMillis, change.position)
                        change.consume()
                        handle(rows, change.position.y, false, change.uptimeMillis)
                    }
                    state.inTouch = false
                    // After release, the bubble goes through the state's delayed hide rather than
                    // vanishing at once.
                    state.hideBubbleLater(scope)
                }
            }
            .drawWithCache {
                drawIndexBarCached(
                    measurer = textMeasurer,
                    allKeys = allKeys,
                    showCollectKey = showCollectKey,
                    colors = colors,
                    state = state,
                    hasValue = hasValue,
                    collectIcon = collectIcon
                )
            },
    ) { measurables, constraints ->
        val width = constraints.constrainWidth(AlphabetIndexBarDefaults.Width.roundToPx())
        // With Float.MAX_VALUE the full-list branch of buildIndexRows always fits, so the
        // preferred height covers every key plus padding. The constraint may then shrink it, and
        // the draw and touch code fold keys into dot rows to fit.
        val height = constraints.constrainHeight(
            buildIndexRows(allKeys.size, showCollectKey, Float.MAX_VALUE, this)
                .fullHeight
                .roundToInt()
        )
        val bubbleSize = AlphabetIndexBarDefaults.BubbleSize.roundToPx()
        // The bubble is the only child, measured as a fixed square.
        val placeable = measurables.first().measure(Constraints.fixed(bubbleSize, bubbleSize))
        layout(width, height) {
            // The bubble hangs outside the bar, BubbleGap to the left of its left edge. Alpha and
            // scale are set in the layer block, so animating them updates the layer without
            // remeasuring the bar.
            placeable.placeRelativeWithLayer(
                x = -(AlphabetIndexBarDefaults.BubbleGap.roundToPx() + bubbleSize),
                y = (state.bubbleCenterY - bubbleSize / 2f).roundToInt()
            ) {
                alpha = state.bubbleAlpha.value
                scaleX = state.bubbleScale.value
                scaleY = state.bubbleScale.value
            }
        }
    }
}

@Composable
private fun IndexBubble(
    text: String,
    isCollect: Boolean,
    colors: AlphabetIndexBarColors,
) {
    val density = LocalDensity.current
    val baseTextStyle = COUITheme.textStyles.headlineM
    // Caps the bubble text's effective font scale at 1.35. With fontScale 2.0 the size is
    // multiplied by 1.35 / 2.0 = 0.675, which the system scale turns back into 1.35 times the
    // base; at fontScale 1.0 the factor is 1.
    val textStyle = remember(baseTextStyle, density.fontScale) {
        val maxScale = BubbleMaxFontScale.coerceAtMost(
            density.fontScale
        ) / density.fontScale
        baseTextStyle.copy(fontSize = baseTextStyle.fontSize * maxScale)
    }
    Box(
        modifier = Modifier
            .dropShadow(
                shape = CircleShape,
                shadow = BubbleShadow
            )
            .background(colors.bubbleColor, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        if (isCollect) {
            Icon(
                imageVector = couiIndexCollectPopupIcon,
                contentDescription = null,
                tint = colors.bubbleContentColor,
            )
        } else {
            Text(
                text = text,
                color = colors.bubbleContentColor,
                maxLines = 1,
                style = textStyle,
            )
        }
    }
}

/**
 * Row geometry and text layouts are built in the cache pass, which reruns when the size changes.
 * Only the highlighted row is read inside the draw lambda, so a selection change redraws without
 * remeasuring text. The collect row has no text layout and draws the vector painter instead.
 */
private fun CacheDrawScope.drawIndexBarCached(
    measurer: TextMeasurer,
    allKeys: List<String>,
    showCollectKey: Boolean,
    colors: AlphabetIndexBarColors,
    state: IndexBarState,
    hasValue: BooleanArray,
    collectIcon: VectorPainter,
): DrawResult {
    val rows = buildIndexRows(allKeys.size, showCollectKey, size.height, this)
    val keyStyle = TextStyle(
        fontSize = AlphabetIndexBarDefaults.KeyTextSize.toSp(),
        fontWeight = FontWeight.Medium
    )
    val dotStyle = TextStyle(
        fontSize = AlphabetIndexBarDefaults.DotTextSize.toSp(),
        fontWeight = FontWeight.Medium
    )
    val rowLayouts = rows.rows.map { row ->
        when {
            row.isCollect -> null
            row.isDot -> measurer.measure(text = DotText, style = dotStyle, softWrap = false, maxLines = 1)
            else -> measurer.measure(
                text = allKeys[row.originalIndex],
                style = keyStyle,
                softWrap = false,
                maxLines = 1
            )
        }
    }
    val iconSize = AlphabetIndexBarDefaults.CollectIconSize.toPx()
    val collectIconFilter = ColorFilter.tint(colors.keyColor)
    val collectSelectedIconFilter = ColorFilter.tint(colors.selectedKeyColor)
    return onDrawBehind {
        val pressedRow = state.highlightedRow(rows, allKeys, hasValue)
        rows.rows.forEachIndexed { rowIndex, row ->
            val selected = rowIndex == pressedRow
            val centerY = (row.top + row.bottom) / 2f
            if (row.isCollect) {
                val x = (size.width - iconSize) / 2f
                val y = row.top
                // The painter draws from the origin, so the canvas is moved to the icon's top-left
                // and moved back in finally. This keeps later rows in place even if drawing
                // throws.
                drawContext.transform.translate(x, y)
                try {
                    with(collectIcon) {
                        draw(
                            size = Size(iconSize, iconSize),
                            colorFilter = if (selected) collectSelectedIconFilter else collectIconFilter
                        )
                    }
                } finally {
                    drawContext.transform.translate(-x, -y)
                }
            } else {
                val layout = rowLayouts[rowIndex]
                if (layout != null) {
                    // The selection color takes precedence over the dot color.
                    val color = when {
                        selected -> colors.selectedKeyColor
                        row.isDot -> colors.dotColor
                        else -> colors.keyColor
                    }
                    drawText(
                        textLayoutResult = layout,
                        color = color,
                        topLeft = Offset(
                            x = (size.width - layout.size.width) / 2f,
                            y = centerY - layout.size.height / 2f
                        )
                    )
                }
            }
        }
    }
}

/**
 * A compressed level must keep more than this many visible rows.
 */
private const val MinLettersForDots = 8

/**
 * Returns row geometry for keyCount keys in the given height. If every key fits, each gets its own
 * row below the top padding. Otherwise the first level whose limit height fits interleaves plain
 * rows with dot rows that stand for runs of keys. If no level fits, no rows are returned. Either
 * way, the third IndexRows argument is the padded height of the full list.
 */
internal fun buildIndexRows(
    keyCount: Int,
    showCollectKey: Boolean,
    height: Float,
    density: Density,
): IndexRows {
    return with(density) {
        val verticalPadding = AlphabetIndexBarDefaults.VerticalPadding.toPx()
        val rowHeight = AlphabetIndexBarDefaults.RowHeight.toPx()
        val collectHeight = if (showCollectKey) {
            AlphabetIndexBarDefaults.CollectIconSize.toPx()
        } else {
            0f
        }
        // Levels are computed from letters only; the collect icon height is added to each limit as
        // a fixed extra.
        val letterCount = if (showCollectKey) keyCount - 1 else keyCount
        val limitLevels = letterLimitLevels(letterCount, collectHeight, rowHeight)
        // Level 0 is never null, so this is the height of all letters plus the collect icon.
        val limitHeight = limitLevels.firstOrNull()?.limitHeight ?: 0f
        val requiredHeight = limitHeight + verticalPadding * 2f
        val availableHeight = height - verticalPadding * 2f
        val rows = ArrayList<IndexRow>(keyCount)
        if (limitHeight <= availableHeight) {
            var current = verticalPadding
            if (showCollectKey) {
                val top = current
                current += collectHeight
                rows.add(IndexRow(0, true, false, EmptyHidden, top, current))
            }
            for (index in (if (showCollectKey) 1 else 0) until keyCount) {
                val top = current
                current += rowHeight
                rows.add(IndexRow(index, false, false, EmptyHidden, top, current))
            }
            return IndexRows(rows, false, requiredHeight)
        }

        // Levels run from least to most compressed, so this picks the least compressed level that
        // fits.
        val level = limitLevels.firstOrNull { availableHeight >= it.limitHeight }
            ?: return IndexRows(emptyList(), true, requiredHeight)
        var current = verticalPadding
        var normalChain = 0
        var dotGroupIndex = 0
        var index = 0
        if (showCollectKey) {
            val top = current
            current += collectHeight
            rows.add(IndexRow(0, true, false, EmptyHidden, top, current))
            index = 1
        }
        while (index < keyCount) {
            // Below level 5, normalChain resets after each dot, so plain and dot rows alternate
            // until dotSize dots are used; the rest are plain. Example, 26 letters at level 2 (8
            // dots of 2 keys): 8 letter-plus-dot pairs use 24 letters, and 2 plain rows follow,
            // giving 18 rows, the level's showLetterSize. At level 5 the chain never resets, so
            // one letter is followed by all six dots.
            if (normalChain == 0 || dotGroupIndex >= level.dotSize) {
                val top = current
                current += rowHeight
                rows.add(IndexRow(index, false, false, EmptyHidden, top, current))
                normalChain++
            } else {
                var expandLetterSize = letterSizeFromDot(level, dotGroupIndex, letterCount)
                // A dot row covers at least one key, so the loop always advances.
                if (expandLetterSize <= 0) {
                    expandLetterSize = 1
                }
                dotGroupIndex++
                normalChain = if (level.dotLevel >= 5) normalChain + 1 else 0
                // The run is clamped to keyCount. index jumps to the run's last key so the
                // increment below resumes right after it.
                val endIndex = (index + expandLetterSize).coerceAtMost(keyCount)
                val letterRange = IntArray(endIndex - index) { offset -> index + offset }
                val top = current
                current += rowHeight
                rows.add(
                    IndexRow(
                        index,
                        false,
                        true,
                        letterRange,
                        top,
                        current,
                    )
                )
                index = endIndex - 1
            }
            index++
        }
        IndexRows(rows, true, requiredHeight)
    }
}

/**
 * Builds levels 0 to 5 in order of rising compression. At the first level that cannot be built,
 * level 5 is appended if possible and the list ends. With fewer than 9 letters every level above 0
 * is refused, so only level 0 remains and a too-short bar yields no rows.
 */
private fun letterLimitLevels(
    letterCount: Int,
    collectHeight: Float,
    rowHeight: Float,
): List<LetterLimitLevel> {
    val levels = ArrayList<LetterLimitLevel>(6)
    for (level in 0..5) {
        val limit = showLettersSize(letterCount, collectHeight, rowHeight, level)
        if (limit == null) {
            // Fall back to the densest level when an intermediate one is not possible.
            showLettersSize(letterCount, collectHeight, rowHeight, 5)?.let(levels::add)
            return levels
        }
        levels.add(limit)
    }
    return levels
}

private fun showLettersSizeChecked(
    level: Int,
    rowHeight: Float,
    collectHeight: Float,
    dotSize: Int,
    showLetterSize: Int,
    replenishIndex: Int,
): LetterLimitLevel? {
    // Refuses a level that would leave nine or fewer visible rows. The limit height is the visible
    // row count times rowHeight, plus the collect icon.
    if (showLetterSize - 1 < MinLettersForDots) return null
    return LetterLimitLevel(
        level,
        dotSize,
        showLetterSize,
        rowHeight * showLetterSize + collectHeight,
        replenishIndex,
    )
}

private fun showLettersSize(
    letterCount: Int,
    collectHeight: Float,
    rowHeight: Float,
    level: Int,
): LetterLimitLevel? {
    // Levels above 0 need at least 9 letters.
    if (letterCount - 1 < MinLettersForDots && level != 0) return null
    return when (level) {
        0 -> LetterLimitLevel(0, 0, letterCount, rowHeight * letterCount + collectHeight, -1)
        1 -> {
            // Level 1 alternates letters with single-key dots. Example, 26 letters: 24 is even, so
            // replenish is 2, 24 rows show, and dotSize is (24 - 2) / 2 = 11.
            val replenish = if ((letterCount - 2) % 2 == 0) 2 else 1
            val showLetterSize = letterCount - replenish
            val dotSize = (showLetterSize - 2) / 2
            showLettersSizeChecked(1, rowHeight, collectHeight, dotSize, showLetterSize, replenish)
        }

        // Levels 2 to 4 group letters in steps of level + 1. Example, 26 letters at level 3: step
        // 4, dotSize 24 / 4 = 6, replenish 0, and 26 - 18 + 6 = 14 rows show.
        2, 3, 4 -> {
            val step = level + 1
            val replenish = (letterCount - 2) % step
            val dotSize = (letterCount - 2) / step
            showLettersSizeChecked(level, rowHeight, collectHeight, dotSize, letterCount - dotSize * level + dotSize - replenish, replenish)
        }

        // Level 5 always shows nine rows including six dots; replenishIndex is the remainder that
        // letterSizeFromDot spreads over the last dots.
        5 -> {
            val dotSize = 6
            showLettersSizeChecked(5, rowHeight, collectHeight, dotSize, 9, (letterCount - 3) % dotSize)
        }

        else -> null
    }
}

/**
 * Returns how many keys dot number dotIndex stands for. The keys the dots must cover, letterCount
 * - showLetterSize + dotSize, are split evenly. A remainder of 1 goes to the last dot; a larger
 * one adds a key to each of the last replenishIndex dots. Example, 26 letters at level 1: 13 / 11
 * gives 1 remainder 2, so dots 9 and 10 cover two keys each. Returns 0 for levels without dots.
 */
private fun letterSizeFromDot(level: LetterLimitLevel, dotIndex: Int, letterCount: Int): Int {
    if (level.dotSize <= 0) return 0
    val base = (letterCount - level.showLetterSize + level.dotSize) / level.dotSize
    val replenish = (letterCount - level.showLetterSize + level.dotSize) % level.dotSize
    return when (replenish) {
        0 -> base
        1 -> if (dotIndex == level.dotSize - 1) base + 1 else base
        else -> if (dotIndex >= level.dotSize - level.replenishIndex) base + 1 else base
    }
}

/**
 * Built once on first use and then shared. Its black stroke is replaced at draw time by the tint
 * filters in drawIndexBarCached.
 */
private val couiIndexCollectIcon: ImageVector by lazy {
    ImageVector.Builder(
        name = "IndexCollect",
        defaultWidth = 12.dp,
        defaultHeight = 12.dp,
        viewportWidth = 12f,
        viewportHeight = 12f
    ).addPath(
        pathData = addPathNodes(
            "M5.762,1.232C5.837,1.001 6.163,1.001 6.238,1.232L7.179,4.127C7.212,4.23 7.308,4.3 7.416,4.3H10.461C10.704,4.3 10.804,4.61 10.608,4.752L8.145,6.542C8.057,6.606 8.021,6.719 8.054,6.822L8.995,9.718C9.07,9.948 8.806,10.139 8.61,9.997L6.147,8.207C6.059,8.144 5.941,8.144 5.853,8.207L3.39,9.997C3.194,10.139 2.93,9.948 3.005,9.718L3.946,6.822C3.979,6.719 3.943,6.606 3.855,6.542L1.392,4.752C1.196,4.61 1.296,4.3 1.539,4.3H4.584C4.692,4.3 4.788,4.23 4.821,4.127L5.762,1.232Z"
        ),
        stroke = SolidColor(Color.Black),
        strokeLineWidth = 0.7f,
        strokeLineCap = StrokeCap.Round,
    ).build()
}

/**
 * The larger collect icon shown in the bubble; Icon tints it with the bubble content color.
 */
private val couiIndexCollectPopupIcon: ImageVector by lazy {
    ImageVector.Builder(
        name = "IndexCollectPopup",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).addPath(
        pathData = addPathNodes(
            "M11.524,2.463C11.674,2.002 12.326,2.002 12.476,2.463L14.357,8.255C14.424,8.461 14.616,8.6 14.833,8.6H20.923C21.407,8.6 21.608,9.22 21.217,9.505L16.29,13.084C16.115,13.212 16.041,13.437 16.108,13.643L17.99,19.435C18.14,19.896 17.612,20.279 17.221,19.994L12.294,16.415C12.119,16.287 11.881,16.287 11.706,16.415L6.779,19.994C6.387,20.279 5.86,19.896 6.01,19.435L7.892,13.643C7.959,13.437 7.885,13.212 7.71,13.084L2.783,9.505C2.391,9.22 2.593,8.6 3.077,8.6H9.167C9.384,8.6 9.576,8.461 9.643,8.255L11.524,2.463Z"
        ),
        stroke = SolidColor(Color.Black),
        strokeLineWidth = 1.4f,
        strokeLineCap = StrokeCap.Round,
    ).build()
}

private val BubbleShadow = Shadow(
    radius = 24.dp,
    color = Color.Black,
    offset = DpOffset(0.dp, 8.dp),
    alpha = 0.1f
)

/**
 * Shared empty range for rows that stand only for their own key.
 */
private val EmptyHidden = IntArray(0)

private const val BubbleMinScale = 0.8f
private const val BubbleMaxFontScale = 1.35f
private const val DotText = "·"
private const val BubbleAppearMillis = 350
private const val BubbleDismissDelayMillis = 1_000L
private const val BubbleDisappearMillis = 300
internal val MoveEase = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)

private const val IndexBarMinHapticIntensity = 50

private const val IndexBarMaxHapticIntensity = 100

private const val IndexBarMinVibrateIntervalMillis = 25L

private const val IndexBarTrackerMaxVelocity = 8000f

/**
 * Maps vertical speed in pixels per second to a haptic strength from 0.5 to 1.0. The speed is
 * divided by 8000 and clamped, interpolated from 50 to 100, truncated, then divided by 100.
 * Example: 4000 gives scale 0.5, then 75, then 0.75; 8000 or more gives 1.0, and a still finger
 * gives 0.5.
 */
public fun indexBarHapticIntensity(speed: Float): Float {
    val velocityScale = (speed / IndexBarTrackerMaxVelocity).coerceIn(0f, 1f)
    return (
        IndexBarMinHapticIntensity +
            (IndexBarMaxHapticIntensity - IndexBarMinHapticIntensity) * velocityScale
        ).toInt().coerceIn(IndexBarMinHapticIntensity, IndexBarMaxHapticIntensity) / 100f
}
