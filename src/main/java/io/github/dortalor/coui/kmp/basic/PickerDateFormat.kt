package io.github.dortalor.coui.kmp.basic

/**
 * The date labels the pickers format natively; [skeleton] is the pattern skeleton the platform
 * turns into the locale's best pattern.
 */
enum class PickerDateFormat(val skeleton: String) {
    /** Weekday, day, month and year, as a calendar day is read out. */
    FullDate("yyyyMMMMdEEEE"),

    /** Month and year, as the calendar header shows them. */
    MonthYear("yyyyMMMM"),
}
