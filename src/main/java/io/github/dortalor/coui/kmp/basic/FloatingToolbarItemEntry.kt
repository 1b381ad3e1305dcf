package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * An item of a toolbar group under its stable [key]. [stale] marks an item that is no longer live
 * but still on screen while the group animates it out.
 */
internal data class FloatingToolbarItemEntry(
    val key: Any,
    val item: FloatingToolbarItem,
    val stale: Boolean,
)

/** Key of a group's overflow button, kept after every item key. */
internal object FloatingToolbarOverflowKey

/** The items of a group that do not fit, for its overflow menu to show. */
internal class FloatingToolbarOverflowHolder {
    var hiddenItems: List<FloatingToolbarItem> by mutableStateOf(emptyList())
}
