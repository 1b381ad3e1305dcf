package io.github.dortalor.coui.kmp.basic

import android.graphics.Paint
import android.text.format.DateFormat
import android.text.format.DateUtils
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Composable
internal fun rememberNumberPickerClickSound(): () -> Unit {
    // Keyed on the application context so the sound is prepared once, not per activity.
    val context = LocalContext.current.applicationContext
    return remember(context) {
        NumberPickerClickSound.prepare(context)
        NumberPickerClickSound::play
    }
}

/**
 * Measured native font metrics `[top, bottom]` in px (negative `top` above the baseline).
 */
internal fun numberPickerFontTopBottom(textSizePx: Float): FloatArray {
    // Default typeface, so only the text size affects these metrics.
    val paint = android.graphics.Paint().apply { textSize = textSizePx }
    val fm = paint.fontMetrics
    return floatArrayOf(fm.top, fm.bottom)
}

/** Localized long date pattern with a 4-digit year. */
internal fun platformDatePattern(): String =
    DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMMMdd")

/** Today's date from the system clock. */
internal fun platformToday(): DateValue {
    val c = Calendar.getInstance()
    return DateValue(
        c.get(Calendar.YEAR),
        c.get(Calendar.MONTH) + 1,
        c.get(Calendar.DAY_OF_MONTH),
    )
}

/** Localized 12-hour time pattern. */
internal fun platformTimePattern(): String =
    DateFormat.getBestDateTimePattern(Locale.getDefault(), "hm")

/**
 * Android path: month and weekday labels from the default locale's date formats, AM/PM
 * from [DateFormatSymbols.getAmPmStrings].
 */
internal fun platformPickerSymbols(): PickerSymbols {
    val locale = Locale.getDefault()
    val mon = SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "MMM"), locale)
    val wkShort = SimpleDateFormat("EEE", locale)
    val cal = Calendar.getInstance(locale)
    val monthShort = ArrayList<String>(12)
    for (i in 0 until 12) {
        // `clear` drops time fields so only year, month and day count; any fixed year works, day 1
        // of month i.
        cal.clear(); cal.set(2001, i, 1); monthShort.add(mon.format(cal.time))
    }
    val weekdayShort = ArrayList<String>(7)
    for (i in 0 until 7) {
        // 7 January 2001 is a Sunday, so index 0 is Sunday through index 6 Saturday.
        cal.clear(); cal.set(2001, 0, 7 + i); weekdayShort.add(wkShort.format(cal.time))
    }
    val weekdayNarrow = ArrayList<String>(7)
    // Calendar day constants run 1 (Sunday) to 7, giving the same order as weekdayShort.
    for (dow in 1..7) {
        weekdayNarrow.add(android.text.format.DateUtils.getDayOfWeekString(
            dow, android.text.format.DateUtils.LENGTH_SHORTEST))
    }
    // AM/PM: the column designators. `nowLabel` is the relative-day label for a zero
    // offset (`Today` in en), so "now" stays localized with no per-language table.
    val amPm = DateFormatSymbols.getInstance(locale).amPmStrings
    // Same instant for time and reference, so the span is zero days.
    val now = System.currentTimeMillis()
    return PickerSymbols(
        monthShort = monthShort,
        weekdayShort = weekdayShort,
        weekdayNarrow = weekdayNarrow,
        am = amPm[0],
        pm = amPm[1],
        nowLabel = android.text.format.DateUtils.getRelativeTimeSpanString(now, now, DateUtils.DAY_IN_MILLIS).toString(),
    )
}

/** No velocity scaling on Android. */
internal fun numberPickerVelocityScale(density: Float): Float = 1f

/** Formats a date through the default locale's best pattern for [format]'s skeleton. */
internal fun platformDateFormatter(format: PickerDateFormat): (DateValue) -> String {
    val locale = Locale.getDefault()
    val fmt = SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, format.skeleton), locale)
    // Calendar and formatter are reused and mutated on every call of the returned lambda.
    val cal = Calendar.getInstance(locale)
    return { value ->
        cal.clear(); cal.set(value.year, value.month - 1, value.day)
        fmt.format(cal.time)
    }
}
