package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.intl.Locale

// Shared native picker state helpers.

/**
 * Platform chrome for the number/time columns.
 *
 * [am]/[pm] are the locale's AM/PM designators; [nowLabel] is the localized relative-day
 * label for today. [monthShort] / [weekdayShort] / [weekdayNarrow] are the localized date
 * labels, read natively too.
 */
public data class PickerSymbols(
    val monthShort: List<String>,
    val weekdayShort: List<String>,
    val weekdayNarrow: List<String>,
    val am: String,
    val pm: String,
    val nowLabel: String,
)

// Upper bound of entries kept by a cachedLabel cache before the oldest is evicted.
private val LabelCacheSize = 64

/**
 * Unitless reference value, used as is.
 */
internal val NumberPickerReferenceDensity: Float = 3.5f

/** Platform symbol table for the active [Locale] (recomposes when it changes). */
@Composable
internal fun rememberPickerSymbols(): PickerSymbols {
    val locale = Locale.current
    // Keyed on the locale, so the native symbol table is re-read only when the active locale
    // changes, not on every recomposition.
    return remember(locale) { platformPickerSymbols() }
}

/** Whether the active locale's language is Chinese. */
@Composable
internal fun isChineseLocale(): Boolean = Locale.current.language == "zh"

/** Cached date formatter for [format], rebuilt when the active [Locale] or [format] changes. */
@Composable
internal fun rememberDateFormatter(format: PickerDateFormat): (DateValue) -> String {
    val locale = Locale.current
    // The cache lives inside the remembered lambda, so a locale or format change discards all
    // cached labels with it.
    return remember(locale, format) { cachedLabel(platformDateFormatter(format)) }
}

/**
 * Wraps [compute] in a bounded insertion-ordered cache; once [LabelCacheSize] entries are
 * stored, the oldest one is dropped before a new value is added.
 */
internal fun <K, V> cachedLabel(compute: (K) -> V): (K) -> V {
    // One map per returned function, shared by every call to it; insertion order decides eviction.
    val cache = LinkedHashMap<K, V>()
    return { key ->
        val cached = cache[key]
        // A stored null reads as a miss, so keys whose value is null are recomputed on every
        // lookup.
        if (cached == null) {
            // Lookups never reorder entries, so the first key is the oldest inserted, not the
            // least recently used. With 64 entries the 65th distinct key evicts the first.
            if (cache.size >= LabelCacheSize) cache.remove(cache.keys.first())
            val value = compute(key)
            cache[key] = value
            value
        } else {
            cached
        }
    }
}

/**
 * Whether [pattern] places the day-period designator (`a`, `b` or `B`) **before** the
 * first hour field, so the time column order can follow the locale. Quoted literals are
 * skipped; at the first hour symbol the result is decided.
 */
internal fun amPmBeforeHour(pattern: String): Boolean {
    var quoted = false
    for (c in pattern) {
        // A doubled apostrophe toggles twice, leaving the quoted state unchanged.
        if (c == '\'') {
            quoted = !quoted
            continue
        }
        if (quoted) continue
        if (c == 'B') return true
        // Example: "h:mm a" stops here at `h` and gives false; "a h:mm" returns true at `a` first.
        if (c == 'H' || c == 'h' || c == 'k' || c == 'K') return false
        if (c == 'a' || c == 'b') return true
    }
    // Also reached when the pattern has no hour field and no day-period symbol.
    return false
}

/** Built-in "today" label for a few languages, English otherwise. */
internal fun fallbackTodayLabel(language: String): String = when (language) {
    "zh" -> "\u4eca\u5929"
    "ko" -> "\uc624\ub298"
    "ja" -> "\u4eca\u65e5"
    else -> "Today"
}
