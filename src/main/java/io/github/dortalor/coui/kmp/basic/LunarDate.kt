package io.github.dortalor.coui.kmp.basic

/**
 * A date of the Chinese lunar calendar: [year] is the Gregorian year in which the lunar year
 * begins, [month] runs 1..12 and [isLeapMonth] marks the leap month that repeats [month].
 */
data class LunarDate(
    val year: Int,
    val month: Int,
    val day: Int,
    val isLeapMonth: Boolean = false,
)
