/*
 * Holds fixed column widths, padding and text size for a time picker, along with composable
 * lookups for the AM/PM labels and where the marker sits. The labels come from
 * rememberPickerSymbols. The ordering check passes the platform time pattern to amPmBeforeHour.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

public object TimePickerDefaults {
    public val hourColumnWidth: Dp = 76.dp
    public val minuteColumnWidth: Dp = 76.dp
    public val amPmColumnWidth: Dp = 62.dp

    public val insideMargin: PaddingValues = PaddingValues(vertical = 12.dp)

    public val amPmUnselectedTextSize: Dp = 18.dp

    public val minuteStepInterval: Long = 100L

    public val hourUnit: String = ""

    public val minuteUnit: String = ""

    @Composable
    public fun amLabel(): String = rememberPickerSymbols().am

    @Composable
    public fun pmLabel(): String = rememberPickerSymbols().pm

    /** Whether the AM/PM marker comes before the hour in the current locale's time pattern. */
    @Composable
    public fun localeAmPmFirst(): Boolean {
        val locale = Locale.current
        // Keying remember on the locale means the pattern is read and parsed again only when
        // Locale.current changes, not on every recomposition.
        return remember(locale) { amPmBeforeHour(platformTimePattern()) }
    }
}
