package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Colors of [CalendarPicker]; see [CalendarPickerDefaults.calendarPickerColors]. */
data class CalendarPickerColors internal constructor(
    val headerColor: Color,
    val expandedHeaderColor: Color,
    val arrowColor: Color,
    val expandedArrowColor: Color,
    val weekdayColor: Color,
    val dayColor: Color,
    val disabledDayColor: Color,
    val selectedColor: Color,
    val onSelectedColor: Color,
    val todayColor: Color,
    val pressedColor: Color,
)
