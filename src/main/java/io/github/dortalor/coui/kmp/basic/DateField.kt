package io.github.dortalor.coui.kmp.basic

/** One column of a date picker; [DateFieldOrder] lists them in the locale's order. */
enum class DateField {
    Year,
    Month,
    Day,
}
