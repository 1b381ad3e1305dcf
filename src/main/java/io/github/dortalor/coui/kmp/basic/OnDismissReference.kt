/*
 * Suspend callable that dismisses the wrapped snackbar data when invoked.
 */
package io.github.dortalor.coui.kmp.basic

internal class OnDismissReference(
    private val snackbarData: SnackbarData,
) : suspend () -> Unit {
    override suspend fun invoke() {
        snackbarData.dismiss()
    }
}
