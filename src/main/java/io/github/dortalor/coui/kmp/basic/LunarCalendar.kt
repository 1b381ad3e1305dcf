package io.github.dortalor.coui.kmp.basic

import android.icu.util.ChineseCalendar
import android.icu.util.TimeZone

/**
 * The lunar calendar engine of [LunarDatePicker]: converts between civil [DateValue]s and
 * [LunarDate]s through the platform's Chinese calendar, within [minSolarDate]..[maxSolarDate].
 */
object LunarCalendar {
    /** Lunar new year 1900. */
    val minSolarDate: DateValue = DateValue(1900, 1, 31)
    val maxSolarDate: DateValue = DateValue(2100, 12, 31)

    // The Chinese calendar counts extended years from 2637 BC.
    private const val EXTENDED_YEAR_OFFSET = 2637
    private const val DAY_MILLIS = 86_400_000L

    private val dayNames = listOf("初", "十", "廿", "三")
    private val digitNames = listOf("十", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    /** The lunar date of the civil date [solar]. */
    fun fromSolar(solar: DateValue): LunarDate {
        val calendar = newCalendar()
        calendar.timeInMillis = civilToEpochDay(solar.year, solar.month, solar.day) * DAY_MILLIS
        return LunarDate(
            year = calendar.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET,
            month = calendar.get(ChineseCalendar.MONTH) + 1,
            day = calendar.get(ChineseCalendar.DAY_OF_MONTH),
            isLeapMonth = calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1,
        )
    }

    /**
     * The civil date of [lunar], or null when no such lunar day exists (a leap month the year does
     * not have, a day past the month's end) or it falls outside [minSolarDate]..[maxSolarDate].
     */
    fun toSolar(lunar: LunarDate): DateValue? {
        if (lunar.month !in 1..12 || lunar.day < 1) return null
        val calendar = newCalendar()
        calendar.set(ChineseCalendar.EXTENDED_YEAR, lunar.year + EXTENDED_YEAR_OFFSET)
        calendar.set(ChineseCalendar.MONTH, lunar.month - 1)
        calendar.set(ChineseCalendar.IS_LEAP_MONTH, if (lunar.isLeapMonth) 1 else 0)
        calendar.set(ChineseCalendar.DAY_OF_MONTH, lunar.day)
        val epochDay = Math.floorDiv(calendar.timeInMillis, DAY_MILLIS)
        val solar = epochDayToCivil(epochDay)
        // The calendar rolls an impossible date into the next month; the round trip catches that.
        if (fromSolar(solar) != lunar) return null
        val min = civilToEpochDay(minSolarDate.year, minSolarDate.month, minSolarDate.day)
        val max = civilToEpochDay(maxSolarDate.year, maxSolarDate.month, maxSolarDate.day)
        return if (epochDay in min..max) solar else null
    }

    /** The month that lunar [year] repeats as a leap month, or 0 when it has none. */
    fun leapMonth(year: Int): Int =
        (1..12).firstOrNull { month -> toSolar(LunarDate(year, month, 1, isLeapMonth = true)) != null } ?: 0

    /** The length, 29 or 30 days, of the given lunar month. */
    fun daysInMonth(year: Int, month: Int, isLeapMonth: Boolean): Int =
        if (toSolar(LunarDate(year, month, 30, isLeapMonth)) != null) 30 else 29

    /**
     * [date] moved to lunar [year]: a leap month the new year lacks becomes the regular month, and
     * the day is capped at the new month's length.
     */
    fun changeYear(date: LunarDate, year: Int): DateValue? {
        val leap = date.isLeapMonth && leapMonth(year) == date.month
        val day = date.day.coerceAtMost(daysInMonth(year, date.month, leap))
        return toSolar(LunarDate(year, date.month, day, leap))
    }

    /** The traditional name of lunar [day] 1..30, such as 初一, 十五 or 廿九. */
    fun dayName(day: Int): String = when (day) {
        10 -> "初十"
        20 -> "二十"
        30 -> "三十"
        else -> dayNames[(day / 10).coerceIn(0, 3)] + digitNames[day % 10]
    }

    private fun newCalendar(): ChineseCalendar =
        ChineseCalendar(TimeZone.getTimeZone("UTC")).apply { clear() }
}
