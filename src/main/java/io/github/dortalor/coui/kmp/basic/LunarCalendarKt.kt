/*
 * Converts Gregorian dates to and from a day count where 1970-01-01 is 0, using years that start
 * in March and 400-year eras of 146097 days. It also derives the weekday from that count.
 */
@file:JvmName("LunarCalendarKt")

package io.github.dortalor.coui.kmp.basic

/** 公历日期→自 1970-01-01 起的天数。 */
fun civilToEpochDay(year: Int, month: Int, day: Int): Long {
    // January and February count as months of the previous year, so the leap day falls at the end
    // of that year.
    val y = if (month <= 2) year - 1L else year.toLong()
    val era = (if (y >= 0) y else y - 399) / 400
    val yoe = y - era * 400
    val doy = ((153 * ((month + 9) % 12) + 2) / 5 + day - 1).toLong()
    val doe = yoe * 365 + yoe / 4 - yoe / 100 + doy
    // Check: 1970-01-01 gives y=1969, era=4, doe=135080, and 4*146097 + 135080 = 719468, which
    // yields 0.
    return era * 146097 + doe - 719468
}

/** 天数→ year/month/day。 */
fun epochDayToCivil(epochDay: Long): DateValue {
    val z = epochDay + 719468
    val era = (if (z >= 0) z else z - 146096) / 146097
    val doe = (z - era * 146097).toLong()
    val yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365
    val y = yoe + era * 400
    val doy = doe - (365 * yoe + yoe / 4 - yoe / 100)
    val mp = (5 * doy + 2) / 153
    val d = (doy - (153 * mp + 2) / 5 + 1).toInt()
    val m = (if (mp < 10) mp + 3 else mp - 9).toInt()
    return DateValue((y + (if (m <= 2) 1 else 0)).toInt(), m, d)
}

/** 星期：1=星期日 ... 7=星期六。 */
fun dayOfWeek(year: Int, month: Int, day: Int): Int {
    val z = civilToEpochDay(year, month, day)
    val w = ((z + 4) % 7).let { if (it < 0) it + 7 else it } // 1970-01-01 为周四
    // 1970-01-01 gives w=4 and returns 5.
    return ((w + 7) % 7 + 1).toInt()
}
