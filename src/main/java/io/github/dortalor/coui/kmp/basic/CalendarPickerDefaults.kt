/*
 * Supplies the calendar picker's default date range, sizes, labels and colors. Plain values are
 * fixed constants. The composable functions wrap platform date, formatter and symbol lookups in
 * remember, so recompositions reuse the same value, lambda or object until its keys change. Each
 * color defaults to an entry of the COUITheme color scheme and can be overridden on its own.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

internal object CalendarPickerDefaults {
    /**
     * The selectable range defaults to the first day of 1900 through the last day of 2100,
     * inclusive.
     */
    val minDate: DateValue = DateValue(1900, 1, 1)
    val maxDate: DateValue = DateValue(2100, 12, 31)
    val firstDayOfWeek: Int = 1
    val insideMargin = PaddingValues(vertical = 16.dp)
    val headerHeight = 32.dp
    val headerPaddingHorizontal = 24.dp
    val chevronSize = 24.dp
    val chevronPadding = 4.dp
    val arrowSize = 16.dp
    val monthPaddingHorizontal = 16.dp
    val weekdayHeight = 40.dp
    val dayHeight = 40.dp
    val fiveRowExtraHeight = 8.dp
    val monthHeight = 280.dp
    val dayCircleDiameter = 32.dp
    val todayStrokeWidth = 1.8.dp
    val yearViewOffset = (-18).dp
    val maxWidth = 724.dp
    val dayLabel: (Int) -> String = { it.toString() }
    /**
     * With no keys, remember reads the platform date once when the call enters composition and
     * keeps that value while it stays there.
     */
    @Composable
    fun today(): DateValue = remember { platformToday() }

    @Composable
    fun monthYearLabel(): (Int, Int) -> String {
        val formatter = rememberDateFormatter(PickerDateFormat.MonthYear)
        // Only year and month vary, so the formatter is given day 1 of that month. The lambda is
        // rebuilt only when a new formatter instance is returned.
        return remember(formatter) { { year, month -> formatter(DateValue(year, month, 1)) } }
    }

    @Composable
    fun weekdayLabel(): (Int) -> String {
        val symbols = rememberPickerSymbols()
        // Maps day 1..7 to array index 0..6. Out-of-range days are clamped rather than throwing:
        // day 0 reads index 0 and day 9 reads index 6.
        return remember(symbols) { { day -> symbols.weekdayNarrow[(day - 1).coerceIn(0, 6)] } }
    }

    /**
     * Keyed on all eleven inputs, so a new CalendarPickerColors is built only when at least one
     * color changes.
     */
    @Composable
    fun calendarPickerColors(
        headerColor: Color = COUITheme.colorScheme.labelPrimary,
        expandedHeaderColor: Color = COUITheme.colorScheme.primary,
        arrowColor: Color = COUITheme.colorScheme.labelSecondary,
        expandedArrowColor: Color = COUITheme.colorScheme.primary,
        weekdayColor: Color = COUITheme.colorScheme.labelTertiary,
        dayColor: Color = COUITheme.colorScheme.labelPrimary,
        disabledDayColor: Color = COUITheme.colorScheme.disabledNeutral,
        selectedColor: Color = COUITheme.colorScheme.primary,
        onSelectedColor: Color = COUITheme.colorScheme.onPrimary,
        todayColor: Color = COUITheme.colorScheme.primary,
        pressedColor: Color = COUITheme.colorScheme.press
    ): CalendarPickerColors = remember(
        headerColor,
        expandedHeaderColor,
        arrowColor,
        expandedArrowColor,
        weekdayColor,
        dayColor,
        disabledDayColor,
        selectedColor,
        onSelectedColor,
        todayColor,
        pressedColor
    ) {
        CalendarPickerColors(
            headerColor = headerColor,
            expandedHeaderColor = expandedHeaderColor,
            arrowColor = arrowColor,
            expandedArrowColor = expandedArrowColor,
            weekdayColor = weekdayColor,
            dayColor = dayColor,
            disabledDayColor = disabledDayColor,
            selectedColor = selectedColor,
            onSelectedColor = onSelectedColor,
            todayColor = todayColor,
            pressedColor = pressedColor
        )
    }
}
