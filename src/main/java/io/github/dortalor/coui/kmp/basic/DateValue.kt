package io.github.dortalor.coui.kmp.basic

/**
 * A civil (Gregorian) date as the pickers pass it around: [month] runs 1..12 and [day] 1..31.
 * [year] may be [DatePickerDefaults.IgnoredYear] when a picker lets the year be left out.
 */
data class DateValue(
    val year: Int,
    val month: Int,
    val day: Int,
)
