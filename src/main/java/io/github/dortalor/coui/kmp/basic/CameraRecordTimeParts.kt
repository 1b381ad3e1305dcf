/*
 * Splits a millisecond duration into hours, minutes and seconds and renders them as a clock
 * string: of() builds the parts and toString() formats them.
 */
package io.github.dortalor.coui.kmp.basic

import kotlin.ranges.coerceAtLeast

internal data class CameraRecordTimeParts(
    val hours: Int,
    val minutes: Int,
    val seconds: Int,
) {
    override fun toString(): String {
        val minuteSecond = "${minutes.pad()}:${seconds.pad()}"
        // Hours appear only when nonzero, so 3725 s gives "01:02:05" while 65 s gives "01:05".
        return if (hours > 0) "${hours.pad()}:$minuteSecond" else minuteSecond
    }

    companion object {
        fun of(timeMillis: Long, countDown: Boolean): CameraRecordTimeParts {
            val fixedMillis = timeMillis.coerceAtLeast(0L)
            // A countdown rounds up to the next whole second.
            val totalSeconds = if (countDown) {
                (fixedMillis + 999L) / 1000L
            } else {
                // Counting up truncates, so 1001 ms shows 1 s here but 2 s as a countdown.
                fixedMillis / 1000L
            }
            return CameraRecordTimeParts(
                hours = (totalSeconds / 3600L).toInt(),
                minutes = ((totalSeconds % 3600L) / 60L).toInt(),
                seconds = (totalSeconds % 60L).toInt(),
            )
        }

        private fun Int.pad(): String = if (this < 10) "0$this" else toString()
    }
}
