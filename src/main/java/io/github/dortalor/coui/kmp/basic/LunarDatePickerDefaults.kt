package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object LunarDatePickerDefaults {
    val MinDate: DateValue = DateValue(1910, 3, 10)
    val MaxDate: DateValue = DateValue(2099, 12, 31)

    val ColumnWidth: Dp = 76.dp

    val InsideMargin: PaddingValues = PaddingValues(vertical = 12.dp)

    val YearStepInterval: Long = 100L
    val MonthStepInterval: Long = 200L
    val DayStepInterval: Long = 100L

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

    val YearLabel: (Int) -> String = { year -> year.toString() }

    /**
     * month is 1 to 12; anything else throws. A leap month gets the 闰 prefix.
     */
    val MonthLabel: (Int, Boolean) -> String = { month, leap ->
        if (leap) "闰" + lunarMonthNames[month - 1] else lunarMonthNames[month - 1]
    }

    /**
     * Day text comes from LunarCalendar.dayName, not from a number.
     */
    val DayLabel: (Int) -> String = { day -> LunarCalendar.dayName(day) }
}
