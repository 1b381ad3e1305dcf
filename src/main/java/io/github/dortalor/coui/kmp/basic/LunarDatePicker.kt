/*
 * Shows a three-wheel lunar date picker while the caller's value stays a civil Gregorian date. On
 * each recomposition the incoming value and the bounds are clamped as epoch days, then converted
 * to a LunarDate through LunarCalendar. From that lunar date the year, flat month-index and day
 * ranges for the wheels are derived. A wheel change goes to onYear, onMonth or onDay, which build
 * a new lunar date, convert it back to a civil date and hand it to emit; emit clamps it again
 * before calling onValueChange. The two private helpers map between lunar months and the flat
 * month-wheel index, where a leap month gets its own slot.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * CoUI lunar date picker: the three-column [NumberPickerRow] wheel (year / lunar month / lunar
 * day). [yearLabel] / [monthLabel] / [dayLabel] customize labels.
 *
 * [value] is a civil Solar [DateValue]; the select callback also yields a civil Solar date,
 * clamped into [minDate]..[maxDate].
 * Internally each date is converted to/from the built-in [LunarCalendar] engine.
 */
@Composable
public fun LunarDatePicker(
    value: DateValue,
    onValueChange: (DateValue) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    minDate: DateValue = LunarDatePickerDefaults.minDate,
    maxDate: DateValue = LunarDatePickerDefaults.maxDate,
    yearLabel: (Int) -> String = LunarDatePickerDefaults.yearLabel,
    monthLabel: (month: Int, isLeapMonth: Boolean) -> String = LunarDatePickerDefaults.monthLabel,
    dayLabel: (Int) -> String = LunarDatePickerDefaults.dayLabel,
    fieldOrder: DateFieldOrder = DatePickerDefaults.localeFieldOrder(),
    columnWidth: Dp = LunarDatePickerDefaults.columnWidth,
    colors: NumberPickerColors = NumberPickerDefaults.colors(),
    dividerColor: Color = COUITheme.colorScheme.divider,
    textStyle: TextStyle = COUITheme.textStyles.headlineM,
    itemHeight: Dp = NumberPickerDefaults.itemHeight,
    insideMargin: PaddingValues = LunarDatePickerDefaults.insideMargin,
) {
    // Epoch-day clamping (compares epoch-days, not fields).
    val minSolar = LunarCalendar.minSolarDate
    val maxSolar = LunarCalendar.maxSolarDate
    val minStart = civilToEpochDay(minSolar.year, minSolar.month, minSolar.day)
    val maxEnd = civilToEpochDay(maxSolar.year, maxSolar.month, maxSolar.day)
    // The caller's bounds are first squeezed into the span the engine supports, so both can be
    // converted. If both lie past the same end, they collapse to one day and the require still
    // passes.
    val minEpoch = civilToEpochDay(minDate.year, minDate.month, minDate.day).coerceIn(minStart, maxEnd)
    val maxEpoch = civilToEpochDay(maxDate.year, maxDate.month, maxDate.day).coerceIn(minStart, maxEnd)
    require(minEpoch <= maxEpoch) { "minDate must not be after maxDate" }

    // Clamp the incoming month/day to legal ranges before the lunar conversion, so an
    // out-of-range day never normalizes into a later month/year.
    val initMonth = value.month.coerceIn(1, 12)
    // For example, month 14 becomes 12, and day 31 in February becomes 28 or 29 as daysInMonth
    // reports.
    val initDay = value.day.coerceIn(1, daysInMonth(value.year, initMonth))
    val clampedEpochDay =
        civilToEpochDay(value.year, initMonth, initDay).coerceIn(minEpoch, maxEpoch)

    // Keyed on the clamped epoch day, so the civil-to-lunar conversion reruns only when the shown
    // date actually changes.
    val calSolar = remember(clampedEpochDay) { epochDayToCivil(clampedEpochDay) }
    val current = remember(calSolar) { LunarCalendar.fromSolar(calSolar) }

    // Lunar dates of the two bounds; their years give the year wheel's range.
    val minAnchor = remember(minEpoch) { LunarCalendar.fromSolar(epochDayToCivil(minEpoch)) }
    val maxAnchor = remember(maxEpoch) { LunarCalendar.fromSolar(epochDayToCivil(maxEpoch)) }
    // On a bound day, the month and day wheels offer only the side that stays inside the bounds,
    // and canEditMonth turns off their wrap-around.
    val isMinDay = clampedEpochDay == minEpoch
    val isMaxDay = clampedEpochDay == maxEpoch

    val leap = LunarCalendar.leapMonth(current.year)
    // Number of month slots in the current lunar year: 13 when the year has a leap month,
    // otherwise 12.
    val regularMonths = if (leap != 0) 13 else 12
    val currentLunarMonthIndex = lunarMonthIndex(current.month, current.isLeapMonth, leap)

    // Length of the current lunar month, leap flag included; this is the top of the day wheel.
    val dim = LunarCalendar.daysInMonth(current.year, current.month, current.isLeapMonth)
    val yearRange = minAnchor.year..maxAnchor.year
    val monthRange = when {
        // For example, with leap 4 and the min day in leap month 4, the index is 4, so the wheel
        // offers indices 4 until 13: leap 4 through month 12.
        isMinDay -> currentLunarMonthIndex until regularMonths
        isMaxDay -> 0..currentLunarMonthIndex
        else -> 0 until regularMonths
    }
    val dayRange = when {
        isMinDay -> current.day..dim
        isMaxDay -> 1..current.day
        else -> 1..dim
    }
    val canEditMonth = !isMinDay && !isMaxDay

    // The callbacks below are remembered once without keys, so they read these holders to get the
    // newest date, bounds and listener instead of values captured in the first composition.
    val latestCurrent by rememberUpdatedState(current)
    val latestOnValueChange by rememberUpdatedState(onValueChange)
    val latestMinEpoch by rememberUpdatedState(minEpoch)
    val latestMaxEpoch by rememberUpdatedState(maxEpoch)

    // Clamps every selection back into [minDate, maxDate] before reporting it.
    val emit: (DateValue?) -> Unit = remember {
        { solar: DateValue? ->
            if (solar != null) {
                // A null result is dropped and no callback fires; otherwise the date is clamped to
                // the latest bounds and normalized through epochDayToCivil before it is reported.
                val epochDay = civilToEpochDay(solar.year, solar.month, solar.day)
                    .coerceIn(latestMinEpoch, latestMaxEpoch)
                latestOnValueChange(epochDayToCivil(epochDay))
            }
        }
    }

    // Moves the latest lunar date to the chosen year through LunarCalendar.changeYear; whatever it
    // returns goes through emit.
    val onYear: (Int) -> Unit = remember {
        { year: Int -> emit(LunarCalendar.changeYear(latestCurrent, year)) }
    }
    val onMonth: (Int) -> Unit = remember {
        { index: Int ->
            val lunar = latestCurrent
            // The leap month is read from latestCurrent's year, not from the composition's leap.
            // The mapping is the same as lunarMonthOfIndex, written inline.
            val leapOfYear = LunarCalendar.leapMonth(lunar.year)
            val mFlat = if (leapOfYear != 0 && index >= leapOfYear) {
                if (index == leapOfYear) Pair(leapOfYear, true) else Pair(index, false)
            } else Pair(index + 1, false)
            val m = mFlat.first
            val leapFlag = mFlat.second
            // The lunar day is kept but capped to the target month's length: day 30 moving into a
            // 29-day month becomes 29.
            val newDim = LunarCalendar.daysInMonth(lunar.year, m, leapFlag)
            val d = lunar.day.coerceAtMost(newDim)
            emit(LunarCalendar.toSolar(LunarDate(lunar.year, m, d, leapFlag)))
        }
    }
    // Only the day changes in the latest lunar date; the year, month and leap flag stay as they
    // are before conversion and clamping.
    val onDay: (Int) -> Unit = remember {
        { d: Int ->
            emit(LunarCalendar.toSolar(latestCurrent.copy(day = d)))
        }
    }

    val latestMonthLabel by rememberUpdatedState(monthLabel)
    // Keyed on leap because the index-to-month mapping depends on it; the caller's label lambda is
    // read through latestMonthLabel, so it can change without a new key.
    val monthLabelOfIndex: (Int) -> String = remember(leap) {
        { index: Int ->
            val monthOfIndex = lunarMonthOfIndex(index, leap)
            latestMonthLabel(monthOfIndex.first, monthOfIndex.second)
        }
    }

    NumberPickerRow(
        modifier = modifier
            .widthIn(max = NumberPickerDefaults.pickersMaxWidth)
            .fillMaxWidth()
            .numberPickerDividers(dividerColor)
            .padding(insideMargin),
    ) {
        // Columns follow fieldOrder, and each column's alignment is chosen from its position and
        // the column count.
        val fields = fieldOrder.fields
        fields.forEachIndexed { index, field ->
            val alignment = numberPickerColumnAlignment(index, fields.size)
            // key ties each wheel's composition state to its field, so reordering the fields does
            // not move state to another column.
            key(field) {
                when (field) {
                    DateField.Year -> {
                        // The year wheel always wraps (includeInfinite = true), while month and
                        // day wrap only away from a bound day.
                        NumberPickerWheel(
                            value = current.year,
                            onValueChange = onYear,
                            modifier = Modifier.width(columnWidth),
                            enabled = enabled,
                            range = yearRange,
                            label = yearLabel,
                            includeInfinite = true,
                            stepInterval = LunarDatePickerDefaults.yearStepInterval,
                            colors = colors,
                            textStyle = textStyle,
                            itemHeight = itemHeight,
                            width = columnWidth,
                            alignment = alignment,
                        )
                    }
                    DateField.Month -> {
                        // The value and range are flat month indices, not month numbers;
                        // monthLabelOfIndex turns each index back into a label.
                        NumberPickerWheel(
                            value = currentLunarMonthIndex,
                            onValueChange = onMonth,
                            modifier = Modifier.width(columnWidth),
                            enabled = enabled,
                            range = monthRange,
                            label = monthLabelOfIndex,
                            includeInfinite = canEditMonth,
                            stepInterval = LunarDatePickerDefaults.monthStepInterval,
                            colors = colors,
                            textStyle = textStyle,
                            itemHeight = itemHeight,
                            width = columnWidth,
                            alignment = alignment,
                        )
                    }
                    DateField.Day -> {
                        NumberPickerWheel(
                            value = current.day,
                            onValueChange = onDay,
                            modifier = Modifier.width(columnWidth),
                            enabled = enabled,
                            range = dayRange,
                            label = dayLabel,
                            includeInfinite = canEditMonth,
                            stepInterval = LunarDatePickerDefaults.dayStepInterval,
                            colors = colors,
                            textStyle = textStyle,
                            itemHeight = itemHeight,
                            width = columnWidth,
                            alignment = alignment,
                        )
                    }
                }
            }
        }
    }
}

// Maps a flat month-wheel index to (lunar month, isLeapMonth); the leap month sits right after
// its regular month.
private fun lunarMonthOfIndex(index: Int, leapMonth: Int): Pair<Int, Boolean> {
    // Example with leapMonth 4: index 3 gives (4, false), index 4 gives (4, true), index 5 gives
    // (5, false) and index 12 gives (12, false).
    if (leapMonth != 0 && index >= leapMonth) {
        return if (index == leapMonth) Pair(leapMonth, true) else Pair(index, false)
    }
    // With no leap month, and for indices before the leap slot, index i is month i + 1.
    return Pair(index + 1, false)
}

// Inverse of [lunarMonthOfIndex]: the flat month-wheel index of a lunar month.
private fun lunarMonthIndex(month: Int, isLeapMonth: Boolean, leapMonth: Int): Int =
    if (leapMonth != 0 && month >= leapMonth && (month != leapMonth || isLeapMonth)) month else month - 1
