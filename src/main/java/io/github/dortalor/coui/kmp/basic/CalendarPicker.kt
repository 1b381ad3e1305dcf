/*
 * Renders a month-grid date picker that pages through every month from minDate to maxDate and can
 * swap the grid for a DatePicker wheel. CalendarPicker clamps the incoming value and maps months
 * to pager pages through a year * 12 + month - 1 index. It passes one range-checked selection
 * callback to both the drawn grid and its accessibility overlay. CalendarMonth paints weekday
 * labels and day cells on a Canvas and turns taps into cell indices. CalendarMonthSemantics stacks
 * a matching grid of invisible Spacers on top of it. CalendarPickerHeader drives paging and the
 * expand toggle through the pager state and expanded flag that the picker owns.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.dortalor.coui.kmp.theme.COUITheme
import kotlinx.coroutines.launch

/** COUI 日历选择器。 */
@Composable
public fun CalendarPicker(
    value: DateValue,
    onValueChange: (DateValue) -> Unit,
    modifier: Modifier = Modifier,
    minDate: DateValue = CalendarPickerDefaults.minDate,
    maxDate: DateValue = CalendarPickerDefaults.maxDate,
    today: DateValue? = CalendarPickerDefaults.today(),
    firstDayOfWeek: Int = CalendarPickerDefaults.firstDayOfWeek,
    monthYearLabel: (year: Int, month1to12: Int) -> String = CalendarPickerDefaults.monthYearLabel(),
    weekdayLabel: (weekday: Int) -> String = CalendarPickerDefaults.weekdayLabel(),
    dayLabel: (dayOfMonth: Int) -> String = CalendarPickerDefaults.dayLabel,
    colors: CalendarPickerColors = CalendarPickerDefaults.calendarPickerColors(),
    headerTextStyle: TextStyle = COUITheme.textStyles.headlineXS,
    weekdayTextStyle: TextStyle = COUITheme.textStyles.buttonM,
    dayTextStyle: TextStyle = COUITheme.textStyles.headlineXS,
    insideMargin: PaddingValues = CalendarPickerDefaults.insideMargin,
) {
    // Bounds are compared as epoch days, so one Long range check covers year, month and day
    // together; minEpoch and maxEpoch feed every range test below.
    val minEpoch = civilToEpochDay(minDate.year, minDate.month, minDate.day)
    val maxEpoch = civilToEpochDay(maxDate.year, maxDate.month, maxDate.day)
    require(minEpoch <= maxEpoch) { "maxDate must be >= minDate" }
    require(firstDayOfWeek in 1..7) { "firstDayOfWeek must be in 1..7 (1 = Sunday)" }

    // 钳位当前值到 [min, max]，保证选中日始终可见
    val clampedMonth = value.month.coerceIn(1, 12)
    // Month is clamped first because daysInMonth needs a valid month; e.g. 2023-02-30 becomes
    // 2023-02-28 before the range clamp.
    val day = value.day.coerceIn(1, daysInMonth(value.year, clampedMonth))
    val clampedEpoch = civilToEpochDay(value.year, clampedMonth, day).coerceIn(minEpoch, maxEpoch)
    // Keyed on the epoch day, so the civil date is recomputed only when the clamped day changes;
    // clampedDate is what the grid highlights and the wheel shows, even when value lies outside
    // the range.
    val clampedDate = remember(clampedEpoch) { epochDayToCivil(clampedEpoch) }

    // Months are numbered continuously, so page n shows month index minMonthIndex + n; e.g. Jan
    // 2024 to Mar 2025 gives 24288 to 24302, i.e. 15 pages.
    val minMonthIndex = monthIndex(minDate.year, minDate.month)
    val maxMonthIndex = monthIndex(maxDate.year, maxDate.month)
    val totalPages = maxMonthIndex - minMonthIndex + 1
    val selectedPage = (monthIndex(clampedDate.year, clampedDate.month) - minMonthIndex)
        .coerceIn(0, totalPages - 1)

    // initialPage is read only when the state is first created; later selection changes reach the
    // pager through the LaunchedEffect below.
    val pagerState = rememberPagerState(initialPage = selectedPage) { totalPages }
    val scope = rememberCoroutineScope()
    // True while the DatePicker wheel replaces the month pager; the header, the header label and
    // the page-follow effect all read it.
    var isExpanded by remember { mutableStateOf(false) }

    // 外部选中变化时跟随（含点日翻页 / 年月面板 DatePicker；收起态才跟随）。
    LaunchedEffect(selectedPage, isExpanded) {
        // Keyed on isExpanded too, so collapsing re-runs the check; while expanded the pager is
        // not composed and scrolling is skipped.
        if (!isExpanded && pagerState.currentPage != selectedPage) {
            pagerState.animateScrollToPage(
                selectedPage,
                animationSpec = tween(PAGE_SCROLL_DURATION_MILLIS, easing = CalendarPageEasing),
            )
        }
    }

    // These let the once-remembered onDaySelected lambda read the latest range and callback
    // without being recreated.
    val latestMin by rememberUpdatedState(minEpoch)
    val latestMax by rememberUpdatedState(maxEpoch)
    val latestOnValueChange by rememberUpdatedState(onValueChange)
    val onDaySelected: (DateValue) -> Unit = remember {
        { picked ->
            val pickedEpoch = civilToEpochDay(picked.year, picked.month, picked.day)
            // Picks outside the range are dropped, so tapping a greyed cell does nothing; an
            // in-range adjacent-month day is forwarded, which moves selectedPage and lets the
            // effect above page to that month.
            if (pickedEpoch in latestMin..latestMax) latestOnValueChange(picked)
        }
    }

    // True between drag start and release, so the header can wait for the snapped page while a
    // finger moves the pager.
    val isDragged by pagerState.interactionSource.collectIsDraggedAsState()
    // 拖拽时用 settledPage（吸附位），否则用 targetPage（点翻页即时更新标题）
    val headerSettledIndex = if (isDragged) pagerState.settledPage else pagerState.targetPage
    // While expanded, the label follows the selected date, so wheel changes update the header;
    // while collapsed it follows the pager.
    val headerIndex = if (isExpanded) {
        monthIndex(clampedDate.year, clampedDate.month)
    } else {
        minMonthIndex + headerSettledIndex
    }
    // Integer division reverses monthIndex: 24302 gives year 2025 and 24302 % 12 + 1 = 3, March.
    val headerYear = headerIndex / 12
    val headerMonth = headerIndex % 12 + 1

    val headerLabel = monthYearLabel(headerYear, headerMonth)
    val dayAccessibleFormat = rememberDateFormatter(PickerDateFormat.FullDate)
    val fontScale = LocalDensity.current.fontScale
    // Styles are capped once per style and fontScale pair, so text in the fixed-height rows scales
    // by at most CALENDAR_MAX_FONT_SCALE.
    val headerMeasureStyle = remember(headerTextStyle, fontScale) { headerTextStyle.calendarFontScaleCapped(fontScale) }
    val weekdayMeasureStyle = remember(weekdayTextStyle, fontScale) { weekdayTextStyle.calendarFontScaleCapped(fontScale) }
    val dayMeasureStyle = remember(dayTextStyle, fontScale) { dayTextStyle.calendarFontScaleCapped(fontScale) }

    // Swipe snapping uses the same duration and easing as chevron and programmatic page changes,
    // so all page moves settle alike.
    val pagerFling =
        PagerDefaults.flingBehavior(state = pagerState, snapAnimationSpec = tween(PAGE_SCROLL_DURATION_MILLIS, easing = CalendarPageEasing))

    Column(
        modifier = modifier.widthIn(max = CalendarPickerDefaults.maxWidth).padding(insideMargin),
    ) {
        // canGoBack and canGoForward use the same index as the label, so the chevrons hide on the
        // first and last page.
        CalendarPickerHeader(
            label = headerLabel,
            expanded = isExpanded,
            canGoBack = headerSettledIndex > 0,
            canGoForward = headerSettledIndex < totalPages - 1,
            onBack = {
                scope.launch {
                    // Steps one page from currentPage, clamped so it never goes before the first
                    // page.
                    pagerState.animateScrollToPage(
                        (pagerState.currentPage - 1).coerceAtLeast(0),
                        animationSpec = tween(PAGE_SCROLL_DURATION_MILLIS, easing = CalendarPageEasing),
                    )
                }
            },
            onForward = {
                scope.launch {
                    pagerState.animateScrollToPage(
                        (pagerState.currentPage + 1).coerceAtMost(totalPages - 1),
                        animationSpec = tween(PAGE_SCROLL_DURATION_MILLIS, easing = CalendarPageEasing),
                    )
                }
            },
            onToggleExpanded = {
                if (isExpanded) {
                    // requestScrollToPage jumps without animation, so the pager reappears on the
                    // selected month, which may have changed in the wheel, instead of the page it
                    // showed before expanding.
                    pagerState.requestScrollToPage(selectedPage)
                }
                isExpanded = !isExpanded
            },
            colors = colors,
            textStyle = headerMeasureStyle,
        )

        // 展开/收起过渡：淡入淡出，展开时延迟切换。
        AnimatedContent(
            targetState = isExpanded,
            transitionSpec = {
                if (targetState) {
                    (fadeIn(tween(FADE_IN_DURATION_MILLIS, EXPAND_SWAP_DELAY_MILLIS, LinearEasing)) togetherWith
                        fadeOut(tween(FADE_OUT_DURATION_MILLIS, EXPAND_SWAP_DELAY_MILLIS, CalendarFadeOutEasing)))
                } else {
                    (fadeIn(tween(FADE_IN_DURATION_MILLIS, 0, LinearEasing)) togetherWith
                        fadeOut(tween(FADE_OUT_DURATION_MILLIS, 0, CalendarFadeOutEasing)))
                }
            },
            contentAlignment = Alignment.Center,
        ) { showWheel ->
            if (showWheel) {
                // The wheel box uses the grid's monthHeight, so swapping views keeps the picker's
                // height.
                Box(
                    modifier = Modifier.fillMaxWidth().height(CalendarPickerDefaults.monthHeight),
                    contentAlignment = Alignment.Center,
                ) {
                    // Wheel changes go straight to the caller's callback rather than through
                    // onDaySelected; the bounds are handed over as dates converted back from the
                    // epoch values.
                    DatePicker(
                        value = clampedDate,
                        onValueChange = latestOnValueChange,
                        minDate = epochDayToCivil(minEpoch),
                        maxDate = epochDayToCivil(maxEpoch),
                        modifier = Modifier.offset(y = CalendarPickerDefaults.yearViewOffset),
                    )
                }
            } else {
                // Each page composes its own CalendarMonth, so selection animation state lives per
                // month, and key = { it } ties that state to the page index.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxWidth(),
                    flingBehavior = pagerFling,
                    key = { it },
                ) { page ->
                    val monthIndex = minMonthIndex + page
                    val year = monthIndex / 12
                    val month = monthIndex % 12 + 1
                    // The drawn grid and the invisible semantics grid are stacked with matching
                    // padding, weekday offset and row heights, so each accessibility node sits
                    // over its drawn cell.
                    Box(contentAlignment = Alignment.TopStart) {
                        CalendarMonth(
                            year = year,
                            month = month,
                            selected = clampedDate,
                            today = today,
                            minEpoch = minEpoch,
                            maxEpoch = maxEpoch,
                            firstDayOfWeek = firstDayOfWeek,
                            weekdayLabel = weekdayLabel,
                            dayLabel = dayLabel,
                            colors = colors,
                            weekdayTextStyle = weekdayMeasureStyle,
                            dayTextStyle = dayMeasureStyle,
                            onDaySelected = onDaySelected,
                        )
                        CalendarMonthSemantics(
                            year = year,
                            month = month,
                            selectedDate = clampedDate,
                            minEpoch = minEpoch,
                            maxEpoch = maxEpoch,
                            firstDayOfWeek = firstDayOfWeek,
                            dateDescription = dayAccessibleFormat,
                            onDaySelected = onDaySelected,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lays out the back chevron, the tappable label with its arrow, and the forward chevron; the
 * chevrons fade out and stop taking clicks while expanded, and both label and arrow toggle
 * expansion.
 */
@Composable
private fun CalendarPickerHeader(
    label: String,
    expanded: Boolean,
    canGoBack: Boolean,
    canGoForward: Boolean,
    onBack: () -> Unit,
    onForward: () -> Unit,
    onToggleExpanded: () -> Unit,
    colors: CalendarPickerColors,
    textStyle: TextStyle,
) {
    // 按压圆形蒙层（左右切换按钮与展开箭头共用）。
    val pressColor = COUITheme.colorScheme.pressBackground
    // Keyed on the colour so a theme change rebuilds it; one instance serves both chevrons and the
    // arrow.
    val pressIndication = remember(pressColor) { CircularPressIndication(CalendarButtonPressRadius, pressColor) }
    // 切换按钮随展开态淡出/淡入
    val pageAlpha by animateFloatAsState(
        targetValue = if (expanded) 0f else 1f,
        animationSpec = if (expanded) tween(FADE_OUT_DURATION_MILLIS, easing = CalendarFadeOutEasing) else tween(SELECT_DURATION_MILLIS, easing = CalendarPageEasing),
    )
    Row(
        modifier = Modifier.fillMaxWidth().height(CalendarPickerDefaults.headerHeight)
            .padding(horizontal = CalendarPickerDefaults.headerPaddingHorizontal),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CalendarChevronButton(
            forward = false,
            visible = canGoBack,
            enabled = !expanded,
            fade = { pageAlpha },
            color = colors.headerColor,
            pressIndication = pressIndication,
            onClick = onBack,
        )
        // The label row toggles without a ripple; only the arrow draws the circular press mask,
        // though both call onToggleExpanded.
        Row(
            modifier = Modifier
                .clickable(interactionSource = null, indication = null, role = Role.Button, onClick = onToggleExpanded),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // maxLines = 2 lets a long month-year label wrap once instead of being cut at one
            // line.
            Text(
                text = label,
                color = if (expanded) colors.expandedHeaderColor else colors.headerColor,
                maxLines = 2,
                style = textStyle,
            )
            val arrowColor = if (expanded) colors.expandedArrowColor else colors.arrowColor
            // The arrow is hidden from accessibility because the label Row already exposes the
            // same toggle as a button.
            Canvas(
                modifier = Modifier
                    .semantics { hideFromAccessibility() }
                    .clickable(
                        interactionSource = null,
                        indication = pressIndication,
                        onClick = onToggleExpanded,
                    )
                    .size(CalendarPickerDefaults.arrowSize),
            ) {
                // 标题后的小三角，展开时上下翻转；路径基于 16x16。
                withTransform({ scale(1f, if (expanded) -1f else 1f, pivot = center) }) {
                    // The inner transform maps the 16-unit path onto the arrow's real size; the
                    // outer flip pivots on the canvas center, so the triangle turns in place.
                    withTransform({ scale(size.width / 16f, size.height / 16f, pivot = Offset.Zero) }) {
                        drawPath(path = ArrowPath, color = arrowColor)
                    }
                }
            }
        }
        CalendarChevronButton(
            forward = true,
            visible = canGoForward,
            enabled = !expanded,
            fade = { pageAlpha },
            color = colors.headerColor,
            pressIndication = pressIndication,
            onClick = onForward,
        )
    }
}

/**
 * Draws a stroked chevron in a padded, press-indicated box; visible controls both sight and
 * clicks, enabled only clicks, and fade supplies the animated alpha.
 */
@Composable
private fun CalendarChevronButton(
    forward: Boolean,
    visible: Boolean,
    enabled: Boolean,
    fade: () -> Float,
    color: Color,
    pressIndication: Indication,
    onClick: () -> Unit,
) {
    // In LTR, forward gives true != false, so it is mirrored to point right while back keeps the
    // left-pointing path; in RTL both results swap.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // 路径朝左：LTR 的前进、RTL 的后退需水平翻转。
    val effectiveMirror = forward != isRtl
    Box(
        modifier = Modifier
            .graphicsLayer {
                // fade() is read inside the graphicsLayer block, so the animated alpha is applied
                // at the layer stage rather than recomposing each frame; a hidden button stays
                // laid out at alpha 0, keeping the header spacing.
                this.alpha = if (visible) fade() else 0f
            }
            .clickable(
                enabled = visible && enabled,
                role = Role.Button,
                interactionSource = null,
                indication = pressIndication,
                onClick = onClick,
            )
            .semantics { contentDescription = if (forward) "Next month" else "Previous month" }
            .padding(CalendarPickerDefaults.chevronPadding)
            .size(CalendarPickerDefaults.chevronSize),
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(modifier = Modifier.matchParentSize()) {
            // Mirroring about the center flips the chevron in place; the 1.4 stroke width is in
            // path units, so it scales with the button like the path.
            withTransform({ scale(if (effectiveMirror) -1f else 1f, 1f, pivot = center) }) {
                withTransform({ scale(size.width / 24f, size.height / 24f, pivot = Offset.Zero) }) {
                    drawPath(
                        path = ChevronPath,
                        color = color,
                        style = Stroke(width = 1.4f, cap = StrokeCap.Round),
                    )
                }
            }
        }
    }
}

/** 单个月的日格视图。 */
@Composable
private fun CalendarMonth(
    year: Int,
    month: Int,
    selected: DateValue,
    today: DateValue?,
    minEpoch: Long,
    maxEpoch: Long,
    firstDayOfWeek: Int,
    weekdayLabel: (Int) -> String,
    dayLabel: (Int) -> String,
    colors: CalendarPickerColors,
    weekdayTextStyle: TextStyle,
    dayTextStyle: TextStyle,
    onDaySelected: (DateValue) -> Unit,
) {
    // Grid layout: leadingEmpty cells from the previous month, then the month's days, then
    // next-month cells up to 35 or 42.
    val daysInMonth = daysInMonth(year, month)
    val firstDow = dayOfWeek(year, month, 1)
    // Distance from the first column's weekday to the 1st, wrapped to 0..6; e.g. a month starting
    // on weekday 4 leaves 2 leading cells with firstDayOfWeek 2, and 6 with firstDayOfWeek 5.
    val leadingEmpty = (firstDow - firstDayOfWeek + 7) % 7
    val cellCount = leadingEmpty + daysInMonth
    // Six rows only when cells exceed 35; e.g. a 31-day month with 5 leading cells needs 36.
    val sixRows = cellCount > 7 * 5
    // Day numbers, not dates, are tracked; null means the selection or today lies in another
    // month, so nothing is highlighted for it here.
    val selectedDay = if (selected.year == year && selected.month == month) selected.day else null
    val todayDay = if (today != null && today.year == year && today.month == month) today.day else null
    val firstOfMonthEpoch = civilToEpochDay(year, month, 1)
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    // 选中动画：appear(缩放/透明) + fade(上个选中淡出)。
    val appearAnim = remember { Animatable(1f) }
    // appearAnim rests at 1 so a selected day draws fully; fadeAnim rests at 0 so no old circle
    // shows until a change starts it.
    val fadeAnim = remember { Animatable(0f) }
    // 上一次的选中态（用于判定「选中变化」并记住被淡出的旧日）
    val lastSelected = remember { SelectionHolder(selectedDay) }
    // The holder is plain, not snapshot state, so updating it here causes no recomposition; the
    // draw pass reads it while the animations redraw.
    LaunchedEffect(selectedDay) {
        val oldSelected = lastSelected.day
        lastSelected.day = selectedDay
        // A change to null, when the selection leaves this month, animates nothing; e.g. 5 → 12
        // grows 12 and fades 5, while null → 12 only grows 12.
        val changed = oldSelected != selectedDay && selectedDay != null
        if (changed) {
            lastSelected.fadingDay = oldSelected
            // Both animations run as child coroutines and play together; a new selectedDay cancels
            // this effect and any unfinished animation, and the next run snaps to its start value.
            launch {
                appearAnim.snapTo(0f)
                appearAnim.animateTo(1f, tween(SELECT_DURATION_MILLIS, easing = CalendarPageEasing))
            }
            if (oldSelected != null) launch {
                fadeAnim.snapTo(1f)
                fadeAnim.animateTo(0f, tween(DESELECT_DURATION_MILLIS, easing = CalendarFadeOutEasing))
            }
        }
    }
    // Holds the grid index under the finger, which may be a leading or trailing cell; it is
    // cleared on release or cancel.
    val pressedDay = remember { mutableStateOf<Int?>(null) }
    // Read through State because the pointerInput block keeps running across recompositions and is
    // not keyed on the callback.
    val latestOnDaySelected = rememberUpdatedState(onDaySelected)

    // Caches up to 48 measured layouts, so redraws during selection animations can reuse
    // measurements.
    val measurer = rememberTextMeasurer(48)

    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(CalendarPickerDefaults.monthHeight)
            .padding(horizontal = CalendarPickerDefaults.monthPaddingHorizontal)
            .pointerInput(year, month, leadingEmpty, sixRows, isRtl) {
                // 按列宽/行高把触点换算成格子下标（星期行之上或超出行数时无命中）
                fun cellIndexAt(position: Offset): Int? {
                    // y is measured from the top of the day rows; with a 100px cell width, x = 250
                    // gives column 2, or 6 - 2 = 4 in RTL, matching columnCenterX.
                    val y = position.y - CalendarPickerDefaults.weekdayHeight.toPx()
                    if (y < 0f) return null
                    val cellWidth = size.width / 7f
                    val rawColumn = (position.x / cellWidth).toInt().coerceIn(0, 6)
                    val column = if (isRtl) 6 - rawColumn else rawColumn
                    val row = (y / rowHeightPx(sixRows)).toInt()
                    // Checked against the drawn row count, so taps below the last row are ignored.
                    if (row >= if (sixRows) 6 else 5) return null
                    return row * 7 + column
                }
                // onPress marks the pressed cell for the draw pass; onTap turns the index into a
                // date, e.g. index 0 with 3 leading cells is three days before the 1st, and
                // onDaySelected then applies the range check.
                detectTapGestures(
                    onPress = { position ->
                        pressedDay.value = cellIndexAt(position)
                        tryAwaitRelease()
                        pressedDay.value = null
                    },
                    onTap = { position ->
                        cellIndexAt(position)?.let { index ->
                            latestOnDaySelected.value(epochDayToCivil(firstOfMonthEpoch + index - leadingEmpty))
                        }
                    },
                )
            },
    ) {
        // Drawing uses the same cell width, weekday offset and row height as cellIndexAt, so hit
        // testing and painting agree.
        val cellWidth = size.width / 7f
        val weekdayHeightPx = CalendarPickerDefaults.weekdayHeight.toPx()
        val rowHeightPx = rowHeightPx(sixRows)
        val circleRadius = CalendarPickerDefaults.dayCircleDiameter.toPx() / 2f

        // Columns count from the start edge; in RTL the center is reflected across the width, so
        // column 0 lands on the right.
        fun columnCenterX(column: Int): Float {
            val center = column * cellWidth + cellWidth / 2f
            return if (isRtl) size.width - center else center
        }

        // 星期标签（紧凑星期行）
        for (column in 0 until 7) {
            // Rotates weekdays to start at firstDayOfWeek: with 2, column 0 shows weekday 2 and
            // column 6 shows (1 + 6) % 7 + 1 = 1.
            val weekday = (firstDayOfWeek - 1 + column) % 7 + 1
            val textLayout = measurer.measure(weekdayLabel(weekday), weekdayTextStyle)
            val textX = columnCenterX(column) - textLayout.size.width / 2f
            val textY = weekdayHeightPx / 2f - textLayout.size.height / 2f
            drawText(
                textLayoutResult = textLayout,
                color = colors.weekdayColor,
                topLeft = Offset(textX, textY),
            )
        }

        // 日格
        val totalCells = if (sixRows) 42 else 35
        // Each cell paints its background circles first and its number last, so text stays visible
        // over selected, pressed and today circles.
        for (index in 0 until totalCells) {
            val column = index % 7
            val row = index / 7
            val cellCenter = Offset(
                x = columnCenterX(column),
                y = weekdayHeightPx + row * rowHeightPx + rowHeightPx / 2f,
            )
            // Cells outside the month map to real neighbouring dates by epoch offset; e.g. index
            // leadingEmpty + daysInMonth is the 1st of the next month.
            val epochDay = firstOfMonthEpoch + index - leadingEmpty
            val inMonth = index >= leadingEmpty && index < leadingEmpty + daysInMonth
            // 非当月格显示由 epochDay 反算的真实日期
            val dayOfMonth = if (inMonth) index - leadingEmpty + 1 else epochDayToCivil(epochDay).day
            // Range is checked per cell, so part of a month and its adjacent-month cells can be
            // disabled independently.
            val inRange = epochDay in minEpoch..maxEpoch
            val isSelected = inMonth && selectedDay != null && dayOfMonth == selectedDay
            val isPressed = pressedDay.value == index

            // Out-of-month or out-of-range cells start with the disabled colour unless a later
            // branch overrides it.
            var dayTextColor = if (inMonth && inRange) colors.dayColor else colors.disabledDayColor
            // Branch order sets priority: selected beats pressed, and pressed beats the fading old
            // selection, so at most one background circle is drawn before the today ring.
            when {
                isSelected -> {
                    // 新选中日：appear 缩放+淡入（0.8→1 × alpha 0→1）
                    val appear = appearAnim.value
                    // Pressing the selected day dims its circle by SELECTED_PRESSED_ALPHA instead
                    // of drawing the pressed colour.
                    val pressedFactor = if (isPressed) SELECTED_PRESSED_ALPHA else 1f
                    // At appear = 0.5 the circle is drawn at 0.9 of its radius and half its alpha.
                    drawCircle(
                        color = colors.selectedColor.copy(alpha = colors.selectedColor.alpha * pressedFactor * appear),
                        radius = circleRadius * (0.8f + 0.2f * appear),
                        center = cellCenter,
                    )
                    dayTextColor = colors.onSelectedColor
                }
                isPressed -> {
                    // 仅当月且在范围内的格子显示按压圆
                    if (inMonth && inRange) {
                        drawCircle(color = colors.pressedColor, radius = circleRadius, center = cellCenter)
                    }
                }
                // fadeAnim.value is read in the draw scope, so each animation frame redraws; once
                // it reaches 0 the old day draws normally.
                inMonth && lastSelected.fadingDay == dayOfMonth && fadeAnim.value > 0f -> {
                    // 旧选中日淡出（alpha→0）
                    if (inRange) {
                        drawCircle(
                            color = colors.selectedColor.copy(alpha = colors.selectedColor.alpha * fadeAnim.value),
                            radius = circleRadius,
                            center = cellCenter,
                        )
                    }
                }
            }
            // 今天描边环（选中时不描边）
            if (inMonth && todayDay != null && dayOfMonth == todayDay && !isSelected) {
                // The today colour also replaces the text colour on pressed or fading cells; only
                // the selected cell keeps onSelectedColor.
                dayTextColor = colors.todayColor
                drawCircle(
                    color = colors.todayColor,
                    radius = circleRadius,
                    center = cellCenter,
                    style = Stroke(width = CalendarPickerDefaults.todayStrokeWidth.toPx()),
                )
            }

            // Adjacent-month cells also show their real day number, formatted by the caller's
            // dayLabel.
            val label = dayLabel(dayOfMonth)
            val textLayout = measurer.measure(label, dayTextStyle)
            val textX = cellCenter.x - textLayout.size.width / 2f
            val textY = cellCenter.y - textLayout.size.height / 2f
            drawText(textLayoutResult = textLayout, color = dayTextColor, topLeft = Offset(textX, textY))
        }
    }
}

/**
 * Mirrors CalendarMonth's grid with invisible Spacers, each carrying a date description, a
 * selected flag and either a click action or disabled(), so accessibility services can pick days
 * the Canvas cannot expose.
 */
@Composable
private fun CalendarMonthSemantics(
    year: Int,
    month: Int,
    selectedDate: DateValue,
    minEpoch: Long,
    maxEpoch: Long,
    firstDayOfWeek: Int,
    dateDescription: (DateValue) -> String,
    onDaySelected: (DateValue) -> Unit,
) {
    // Uses the same formulas as CalendarMonth; they must stay identical or the nodes drift away
    // from the drawn cells.
    val daysInMonth = daysInMonth(year, month)
    val firstDow = dayOfWeek(year, month, 1)
    val leadingEmpty = (firstDow - firstDayOfWeek + 7) % 7
    val sixRows = leadingEmpty + daysInMonth > 7 * 5
    val firstOfMonthEpoch = civilToEpochDay(year, month, 1)
    // Selection is compared by epoch day rather than by day number.
    val selectedEpochDay = civilToEpochDay(selectedDate.year, selectedDate.month, selectedDate.day)
    // 5 行时每行加高，与绘制用的行高一致。
    val rowHeight = CalendarPickerDefaults.dayHeight + if (sixRows) 0.dp else CalendarPickerDefaults.fiveRowExtraHeight

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = CalendarPickerDefaults.monthPaddingHorizontal)
            .padding(top = CalendarPickerDefaults.weekdayHeight),
    ) {
        for (row in 0 until if (sixRows) 6 else 5) {
            // Equal weights give seven columns of width / 7 like cellWidth, and a Row follows the
            // layout direction, so in RTL column 0 sits on the right as in the drawing.
            Row(modifier = Modifier.fillMaxWidth().height(rowHeight)) {
                for (column in 0 until 7) {
                    // Same index-to-date mapping as the tap handler, with row * 7 + column as the
                    // cell index.
                    val epochDay = firstOfMonthEpoch + row * 7 + column - leadingEmpty
                    val enabled = epochDay in minEpoch..maxEpoch
                    Spacer(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .semantics {
                                // Clicks go through onDaySelected, so the range check applies as
                                // it does for taps.
                                val date = epochDayToCivil(epochDay)
                                contentDescription = dateDescription(date)
                                selected = epochDay == selectedEpochDay
                                role = Role.Button
                                if (enabled) {
                                    onClick {
                                        onDaySelected(date)
                                        true
                                    }
                                } else {
                                    disabled()
                                }
                            },
                    )
                }
            }
        }
    }
}

/**
 * Animation timings in milliseconds; a new selection grows over SELECT_DURATION_MILLIS while the
 * old one fades over this shorter time.
 */
private const val DESELECT_DURATION_MILLIS = 150
/**
 * Expanding delays both the fade-in and the fade-out by this amount; collapsing swaps at once.
 */
private const val EXPAND_SWAP_DELAY_MILLIS = 120
private const val FADE_IN_DURATION_MILLIS = 280
private const val FADE_OUT_DURATION_MILLIS = 150
private const val PAGE_SCROLL_DURATION_MILLIS = 300
/**
 * Multiplies the selected circle's alpha while that day is pressed.
 */
private const val SELECTED_PRESSED_ALPHA = 0.6901961f
private const val SELECT_DURATION_MILLIS = 280

/**
 * Upper bound on the effective font scale applied by calendarFontScaleCapped.
 */
private const val CALENDAR_MAX_FONT_SCALE = 1.15f

/**
 * Used for page scrolling, the selection grow and the chevrons' fade-in.
 */
internal val CalendarPageEasing = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)
/**
 * Used for fade-outs: the deselected day, the content swap and the chevrons.
 */
internal val CalendarFadeOutEasing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)
/**
 * Radius of the circular press mask shared by the chevrons and the arrow.
 */
private val CalendarButtonPressRadius = 24.dp

// 切换按钮的左向折线箭头（24x24 基准）
private val ChevronPath: Path = Path().apply {
    // Open path, so it is drawn with a Stroke rather than filled.
    moveTo(13.84f, 5.636f)
    lineTo(7.829f, 11.646f)
    cubicTo(7.634f, 11.842f, 7.634f, 12.158f, 7.829f, 12.354f)
    lineTo(13.84f, 18.364f)
}

// 标题后的下向圆角三角（16x16 基准）
private val ArrowPath: Path = Path().apply {
    // Closed path, filled by drawPath's default style.
    moveTo(4.1f, 5.5f)
    lineTo(11.9f, 5.5f)
    quadraticTo(12.5f, 5.5f, 12.5f, 6.1f)
    quadraticTo(12.5f, 6.3f, 12.37f, 6.48f)
    lineTo(8.58f, 11.22f)
    quadraticTo(8.03f, 11.72f, 7.47f, 11.22f)
    lineTo(3.63f, 6.48f)
    quadraticTo(3.37f, 5.95f, 3.72f, 5.63f)
    quadraticTo(3.9f, 5.5f, 4.1f, 5.5f)
    close()
}

/** 系统字号缩放超过 1 时按比例缩小 sp，使实际缩放封顶为 [CALENDAR_MAX_FONT_SCALE]。 */
public fun TextStyle.calendarFontScaleCapped(fontScale: Float): TextStyle {
    // At fontScale 1.5 the factor is 1.15 / 1.5 ≈ 0.767, so 16sp becomes about 12.27sp and renders
    // like 16sp at scale 1.15; non-sp sizes are left unchanged.
    if (fontScale <= 1f) return this
    val cap = CALENDAR_MAX_FONT_SCALE
    val compensation = cap / fontScale
    return copy(
        fontSize = if (fontSize.isSp) (fontSize.value * compensation).sp else fontSize,
        lineHeight = if (lineHeight.isSp) (lineHeight.value * compensation).sp else lineHeight,
    )
}

// 选中动画用：当前选中日与正在淡出的旧选中日。
private class SelectionHolder(var day: Int?) { var fadingDay: Int? = null }

// 日格行高（px）：5 行时每行额外加高。
internal fun Density.rowHeightPx(sixRows: Boolean): Float =
    (CalendarPickerDefaults.dayHeight + if (sixRows) 0.dp else CalendarPickerDefaults.fiveRowExtraHeight).toPx()

/**
 * March 2025 → 2025 * 12 + 2 = 24302; consecutive months differ by exactly 1, so subtraction
 * counts months across year boundaries.
 */
private fun monthIndex(year: Int, month: Int): Int = year * 12 + month - 1
