package io.github.dortalor.coui.kmp.preference

import androidx.compose.runtime.Immutable

/**
 * As a data class, entries with equal text, summary and enabled compare equal.
 */
@Immutable
/**
 * Represent an entry for [ListPreference].
 */
data class ListPreferenceEntry(
    val text: String,
    val summary: String? = null,
    val enabled: Boolean = true,
)
