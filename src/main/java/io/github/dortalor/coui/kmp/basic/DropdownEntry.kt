/*
 * Bundles a list of dropdown items with an enabled flag, an optional title and a horizontal flag.
 */
package io.github.dortalor.coui.kmp.basic

data class DropdownEntry(
    val items: List<DropdownItem>,
    val enabled: Boolean = true,
    val title: String? = null,
    val horizontal: Boolean = false,
)
