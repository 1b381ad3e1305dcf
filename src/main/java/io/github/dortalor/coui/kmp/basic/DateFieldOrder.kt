/*
 * Lists the six orders of year, month and day fields and infers one from a date format pattern.
 * fromPattern scans the pattern, skips quoted text, records each field at its first appearance and
 * returns the entry whose list matches exactly. A pattern that yields fewer than three distinct
 * fields falls back to YearMonthDay.
 */
package io.github.dortalor.coui.kmp.basic

public enum class DateFieldOrder(val fields: List<DateField>) {
    YearMonthDay(listOf(DateField.Year, DateField.Month, DateField.Day)),
    YearDayMonth(listOf(DateField.Year, DateField.Day, DateField.Month)),
    MonthDayYear(listOf(DateField.Month, DateField.Day, DateField.Year)),
    MonthYearDay(listOf(DateField.Month, DateField.Year, DateField.Day)),
    DayMonthYear(listOf(DateField.Day, DateField.Month, DateField.Year)),
    DayYearMonth(listOf(DateField.Day, DateField.Year, DateField.Month)),
    ;

    companion object {
        fun fromPattern(pattern: String): DateFieldOrder {
            val fields = mutableListOf<DateField>()
            // Text between single quotes is a literal and holds no fields.
            var quoted = false
            for (char in pattern) {
                if (char == '\'') {
                    quoted = !quoted
                    continue
                }
                if (quoted) continue
                // 'y', 'u' and 'Y' all count as year and 'M' and 'L' as month; any other character
                // is skipped.
                val field = when (char) {
                    'y', 'u', 'Y' -> DateField.Year
                    'M', 'L' -> DateField.Month
                    'd' -> DateField.Day
                    else -> continue
                }
                // For "dd/MM/yyyy" only the first d, M and y add fields, giving Day, Month, Year
                // and so DayMonthYear.
                if (field !in fields) fields += field
            }
            return entries.firstOrNull { it.fields == fields } ?: YearMonthDay
        }
    }
}
