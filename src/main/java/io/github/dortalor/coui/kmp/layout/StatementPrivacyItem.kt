/*
 * Pairs a required title with an optional summary that defaults to null.
 */
package io.github.dortalor.coui.kmp.layout

data class StatementPrivacyItem(
    val title: String,
    val summary: String? = null,
)
