package io.github.dortalor.coui.kmp.basic

/** A time of day as [TimePicker] passes it: [hour] runs 0..23 and [minute] 0..59. */
data class TimeValue(
    val hour: Int,
    val minute: Int,
)
