/*
 * Holds the lunar picker's date range, column layout, per-column step intervals and label
 * formatters.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object LunarDatePickerDefaults {
    val minDate: DateValue = DateValue(1910, 3, 10)
    val maxDate: DateValue = DateValue(2099, 12, 31)

    val columnWidth: Dp = 76.dp

    val insideMargin: PaddingValues = PaddingValues(vertical = 12.dp)

    val yearStepInterval: Long = 100L
    val monthStepInterval: Long = 200L
    val dayStepInterval: Long = 100L

    private val lunarMonthNames = listOf(
        "正月",
        "二月",
        "三月",
        "四月",
        "五月",
        "六月",
        "七月",
        "八月",
        "九月",
        "十月",
        "冬月",
        "腊月",
    )

    val yearLabel: (Int) -> String = { year -> year.toString() }

    /**
     * Month is 1-based and must be between 1 and 12, or the lookup throws. A leap month gets the
     * leap prefix on its name.
     */
    val monthLabel: (Int, Boolean) -> String = { month, leap ->
        if (leap) "闰" + lunarMonthNames[month - 1] else lunarMonthNames[month - 1]
    }

    /**
     * Day names come from LunarCalendar.dayName.
     */
    val dayLabel: (Int) -> String = { day -> LunarCalendar.dayName(day) }
}
