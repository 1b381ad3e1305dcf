/*
 * Removes the given entry from the host state by delegating to its removeEntry.
 */
package io.github.dortalor.coui.kmp.basic

internal suspend fun removeSnackbarEntry(
    state: SnackbarHostState,
    entry: SnackbarHostState.SnackbarEntry
) {
    state.removeEntry(entry)
}
