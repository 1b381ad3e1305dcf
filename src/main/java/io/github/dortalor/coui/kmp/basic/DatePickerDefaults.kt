/*
 * Supplies date picker defaults: the selectable range, column widths, margins, step intervals, and
 * the locale-dependent field order and labels. Each composable function remembers its result keyed
 * on the locale or on a value derived from it, so callers get the same order or label function
 * back until that input changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object DatePickerDefaults {
    val minDate: DateValue = DateValue(1900, 1, 1)
    val maxDate: DateValue = DateValue(2100, 12, 31)
    val IgnoredYear: Int = NumberPickerDefaults.IgnoredValue

    val yearColumnWidth: Dp = 76.dp
    val monthColumnWidth: Dp = 96.dp
    val dayColumnWidth: Dp = 62.dp
    val insideMargin: PaddingValues = PaddingValues(horizontal = 0.dp, vertical = 12.dp)

    val yearStepInterval: Long = 100
    val monthStepInterval: Long = 200
    val dayStepInterval: Long = 100

    private val PlainNumberLabel: (Int) -> String = { year -> year.toString() }
    private val ChineseYearLabel: (Int) -> String = { year -> "${year}年" }
    /**
     * Pads to two digits: 5 becomes "05", while 12 stays "12".
     */
    private val TwoDigitDayLabel: (Int) -> String = { day -> day.toString().padStart(2, '0') }
    private val ChineseDayLabel: (Int) -> String = { day -> "${day}日" }

    @Composable
    fun localeFieldOrder(): DateFieldOrder =
        remember(Locale.current) {
            // The pattern is read again only when Locale.current changes.
            DateFieldOrder.fromPattern(platformDatePattern())
        }

    @Composable
    fun yearLabel(): (Int) -> String {
        // The choice rests only on whether the locale is Chinese; then a year gets the 年 suffix,
        // otherwise it is plain digits.
        val chineseLocale = isChineseLocale()
        return remember(chineseLocale) {
            if (chineseLocale) ChineseYearLabel else PlainNumberLabel
        }
    }

    @Composable
    fun monthLabel(): (Int) -> String {
        // The month label lambda is rebuilt only when the remembered picker symbols change.
        val symbols = rememberPickerSymbols()
        // Month is 1-based and clamped, so 0 shows the first name and 13 the twelfth. This needs
        // at least twelve monthShort entries.
        return remember(symbols) {
            { month ->
                symbols.monthShort[(month - 1).coerceIn(0, 11)]
            }
        }
    }

    @Composable
    fun dayLabel(): (Int) -> String {
        // In a Chinese locale a day gets the 日 suffix without padding; otherwise it is padded to
        // two digits.
        val chineseLocale = isChineseLocale()
        return remember(chineseLocale) {
            if (chineseLocale) ChineseDayLabel else TwoDigitDayLabel
        }
    }
}
