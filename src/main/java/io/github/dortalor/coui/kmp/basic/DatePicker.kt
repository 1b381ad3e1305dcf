/*
 * Renders a year/month/day wheel picker from NumberPickerWheel columns and treats dates by
 * calendar rules. Each composition normalizes the range endpoints and checks their order. It then
 * clamps the incoming value into the range and derives the month and day ranges that apply to the
 * shown year and month. Each wheel's handler rebuilds a whole date from the latest shown value,
 * fits the day to the new month, and passes it to applyDate. applyDate clamps to the range unless
 * the year is the ignored marker, then reports the result. The private helpers at the end handle
 * month lengths, leap years and month/day normalization.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.PaddingValues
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
 * 日期选择器。
 *
 * 视觉上复用 [NumberPicker] 的滚轮（年 / 月 / 日三列），但按自然日历语义实现：
 * 月份的天数不同，日列会随年月自动收敛天数（如 2 月收敛到 28/29）。
 *
 * - [yearIgnorable]：启用后支持 [DateValue.year] = [DatePickerDefaults.IgnoredYear]（忽略年份）。
 * - [fieldOrder]：年 / 月 / 日的列顺序；默认 [DatePickerDefaults.localeFieldOrder]。
 *
 * @param value 当前日期值；超出范围的值会被收敛到 [minDate]..[maxDate] 内显示。
 *     [minDate] 晚于 [maxDate] 时抛出 [IllegalArgumentException]。
 * @param onValueChange 值变化回调；非忽略年份的结果会夹在 [minDate]..[maxDate] 内。
 * @param minDate / maxDate 可选范围日期（含端点，默认 [DatePickerDefaults]）；
 *     [yearIgnorable] 启用且当前为 [DatePickerDefaults.IgnoredYear] 时范围夹具失效。
 * @param yearLabel / monthLabel / dayLabel 列项显示文案。
 * @param fieldOrder 列顺序（默认 [DatePickerDefaults.localeFieldOrder]）。
 * @param yearColumnWidth / monthColumnWidth / dayColumnWidth 各字段独立列宽。
 * @param colors 颜色配置，[NumberPickerDefaults.colors] 默认；[dividerColor] 控制分隔线颜色。
 * @param textStyle 滚轮文字样式。
 * @param itemHeight 单项行高。
 * @param insideMargin 容器内边距，默认 [DatePickerDefaults.insideMargin]。
 */
@Composable
fun DatePicker(
    value: DateValue,
    onValueChange: (DateValue) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    yearIgnorable: Boolean = false,
    minDate: DateValue = DatePickerDefaults.minDate,
    maxDate: DateValue = DatePickerDefaults.maxDate,
    yearLabel: (Int) -> String = DatePickerDefaults.yearLabel(),
    monthLabel: (Int) -> String = DatePickerDefaults.monthLabel(),
    dayLabel: (Int) -> String = DatePickerDefaults.dayLabel(),
    fieldOrder: DateFieldOrder = DatePickerDefaults.localeFieldOrder(),
    yearColumnWidth: Dp = DatePickerDefaults.yearColumnWidth,
    monthColumnWidth: Dp = DatePickerDefaults.monthColumnWidth,
    dayColumnWidth: Dp = DatePickerDefaults.dayColumnWidth,
    colors: NumberPickerColors = NumberPickerDefaults.colors(),
    dividerColor: Color = COUITheme.colorScheme.divider,
    textStyle: TextStyle = COUITheme.textStyles.headlineM,
    itemHeight: Dp = NumberPickerDefaults.itemHeight,
    insideMargin: PaddingValues = DatePickerDefaults.insideMargin,
) {
    // Endpoints are normalized before comparison, so an endpoint given as February 31 counts as
    // the last day of February, and month 13 counts as 12.
    val minEpoch = epochDayOf(minDate.normalized())
    val maxEpoch = epochDayOf(maxDate.normalized())
    // This check runs during composition, so an inverted range throws there.
    require(minEpoch <= maxEpoch) { "minDate must not be after maxDate" }
    // The endpoints are round-tripped through epoch days so that later year, month and day
    // comparisons use the normalized form.
    val effectiveMinDate = epochDayToCivil(minEpoch)
    val effectiveMaxDate = epochDayToCivil(maxEpoch)

    // Only month and day are normalized on this path; no range clamping happens. Because
    // dayCountYear counts the ignored year as 2020, February 29 survives.
    val safeValue = if (yearIgnorable && value.year == DatePickerDefaults.IgnoredYear) {
        value.copy(year = DatePickerDefaults.IgnoredYear).normalized()
    } else {
        // The year is first held to one past either range bound, so a far-off year never reaches
        // the conversion. The epoch clamp then moves such a date onto the nearest endpoint. For
        // the range 2000-01-01..2030-12-31, the value 2099-05-10 becomes 2031-05-10 and is then
        // clamped to 2030-12-31.
        val clampedEpoch = epochDayOf(
            value.copy(
                year = value.year.coerceIn(effectiveMinDate.year - 1, effectiveMaxDate.year + 1),
            ).normalized()
        ).coerceIn(minEpoch, maxEpoch)
        epochDayToCivil(clampedEpoch)
    }
    // This is the full length of the shown month, ignoring the range; the day column uses it when
    // no endpoint falls in this month.
    val safeDaysInMonth = daysInMonth(dayCountYear(safeValue.year), safeValue.month)
    val yearRange = effectiveMinDate.year..effectiveMaxDate.year
    // Months narrow only in a boundary year. With minDate 2000-03-15, the year 2000 offers months
    // 3..12, and every later year offers 1..12.
    val monthRange = run {
        val min = if (safeValue.year == effectiveMinDate.year) effectiveMinDate.month else 1
        val max = if (safeValue.year == effectiveMaxDate.year) effectiveMaxDate.month else 12
        min..max
    }
    // Days narrow only when both the year and the month match an endpoint. With minDate
    // 2000-03-15, March 2000 offers days 15..31.
    val dayRange = run {
        val min = if (
            safeValue.year == effectiveMinDate.year &&
            safeValue.month == effectiveMinDate.month
        ) {
            effectiveMinDate.day
        } else {
            1
        }
        val max = if (
            safeValue.year == effectiveMaxDate.year &&
            safeValue.month == effectiveMaxDate.month
        ) {
            effectiveMaxDate.day
        } else {
            safeDaysInMonth
        }
        min..max
    }
    // The handlers below are remembered once. These states let them read the latest value,
    // callback and range, not the ones from the first composition.
    val currentValue by rememberUpdatedState(safeValue)
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    val currentMinEpoch by rememberUpdatedState(minEpoch)
    val currentMaxEpoch by rememberUpdatedState(maxEpoch)

    // Ignored-year dates are passed through unclamped; all others are kept within the range.
    val applyDate: (DateValue) -> Unit = remember {
        { next: DateValue ->
            val nextValue = if (next.year == DatePickerDefaults.IgnoredYear) {
                // An ignored-year date is passed through without clamping.
                next
            } else {
                // Clamping catches a date that a year or month change pushes outside the range.
                // With minDate 2000-03-15 and a current value of 2001-03-10, choosing 2000 reports
                // 2000-03-15.
                epochDayToCivil(
                    epochDayOf(next).coerceIn(currentMinEpoch, currentMaxEpoch)
                )
            }
            // The picker only reports changes. The caller must feed the new value back through
            // value for the wheels to move.
            currentOnValueChange(nextValue)
        }
    }

    // The day is cut to fit the chosen year. From 2024-02-29, choosing 2023 gives 2023-02-28.
    val onYearChange: (Int) -> Unit = remember {
        { year: Int ->
            val previous = currentValue
            applyDate(previous.copy(
                year = year,
                day = previous.day.coerceAtMost(daysInMonth(dayCountYear(year), previous.month)),
            ))
        }
    }
    // The day is cut to fit the chosen month. From 2023-01-31, choosing April gives 2023-04-30.
    val onMonthChange: (Int) -> Unit = remember {
        { month: Int ->
            val previous = currentValue
            applyDate(previous.copy(
                month = month,
                day = previous.day.coerceAtMost(daysInMonth(dayCountYear(previous.year), month)),
            ))
        }
    }
    // The day is copied unchanged; the wheel is given dayRange, and applyDate still clamps the
    // result.
    val onDayChange: (Int) -> Unit = remember {
        { day: Int ->
            val previous = currentValue
            applyDate(previous.copy(day = day))
        }
    }

    // The width is capped at pickersMaxWidth and fills the space up to that cap. Dividers are
    // drawn over the whole row before the inner padding is applied.
    val pickerModifier = modifier
        .widthIn(max = NumberPickerDefaults.pickersMaxWidth)
        .fillMaxWidth()
        .numberPickerDividers(dividerColor)

    NumberPickerRow(modifier = pickerModifier.padding(insideMargin)) {
        // Columns appear in fieldOrder, and each column's alignment depends on its position and
        // the total column count.
        fieldOrder.fields.forEachIndexed { index, field ->
            val alignment = numberPickerColumnAlignment(index, fieldOrder.fields.size)
            // Keying by field keeps each wheel's composition state with its own field when
            // fieldOrder changes.
            key(field) {
                when (field) {
                    DateField.Year -> {
                        // includeInfinite is always true for the year column. allowSelectionIgnore
                        // follows yearIgnorable.
                        NumberPickerWheel(
                            value = safeValue.year,
                            onValueChange = onYearChange,
                            enabled = enabled,
                            modifier = Modifier.width(yearColumnWidth),
                            alignment = alignment,
                            range = yearRange,
                            label = yearLabel,
                            textStyle = textStyle,
                            includeInfinite = true,
                            allowSelectionIgnore = yearIgnorable,
                            stepInterval = DatePickerDefaults.yearStepInterval,
                            colors = colors,
                            itemHeight = itemHeight,
                            width = yearColumnWidth,
                        )
                    }

                    DateField.Month -> {
                        // includeInfinite is true only when the full 1..12 range is offered, so
                        // not in a boundary year that narrows the months.
                        NumberPickerWheel(
                            value = safeValue.month,
                            onValueChange = onMonthChange,
                            enabled = enabled,
                            modifier = Modifier.width(monthColumnWidth),
                            alignment = alignment,
                            range = monthRange,
                            label = monthLabel,
                            textStyle = textStyle,
                            includeInfinite = monthRange.first == 1 && monthRange.last == 12,
                            stepInterval = DatePickerDefaults.monthStepInterval,
                            colors = colors,
                            itemHeight = itemHeight,
                            width = monthColumnWidth,
                        )
                    }

                    DateField.Day -> {
                        // includeInfinite is true only when the range spans the whole month, from
                        // 1 to safeDaysInMonth.
                        NumberPickerWheel(
                            value = safeValue.day,
                            onValueChange = onDayChange,
                            enabled = enabled,
                            modifier = Modifier.width(dayColumnWidth),
                            alignment = alignment,
                            range = dayRange,
                            label = dayLabel,
                            textStyle = textStyle,
                            includeInfinite = dayRange.first == 1 &&
                                dayRange.last == safeDaysInMonth,
                            stepInterval = DatePickerDefaults.dayStepInterval,
                            colors = colors,
                            itemHeight = itemHeight,
                            width = dayColumnWidth,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Does not normalize its input. Callers in this file either normalize first or have already fitted
 * the day to the month.
 */
private fun epochDayOf(date: DateValue): Long = civilToEpochDay(date.year, date.month, date.day)

/**
 * The month is fixed first because the day limit depends on it. For example, 2023-14-40 becomes
 * 2023-12-31, and a day of 0 becomes 1.
 */
private fun DateValue.normalized(): DateValue {
    val normalizedMonth = month.coerceIn(1, 12)
    return copy(
        month = normalizedMonth,
        day = day.coerceIn(1, daysInMonth(dayCountYear(year), normalizedMonth)),
    )
}

/**
 * Months outside 1..12 fall to 31, but normalized never passes such a month.
 */
fun daysInMonth(year: Int, month: Int): Int = when (month) {
    1, 3, 5, 7, 8, 10, 12 -> 31
    4, 6, 9, 11 -> 30
    2 -> if (isLeapYear(year)) 29 else 28
    else -> 31
}

/**
 * && binds tighter than ||, which gives the Gregorian rule: 1900 is not a leap year, while 2000
 * and 2024 are.
 */
private fun isLeapYear(year: Int): Boolean = year % 4 == 0 && year % 100 != 0 || year % 400 == 0

/**
 * 忽略年份时按闰年 2020 计算天数，使 2 月保留 29 日。
 */
private fun dayCountYear(year: Int): Int =
    if (year == DatePickerDefaults.IgnoredYear) 2_020 else year
