/*
 * Suspend callable that triggers the action on the wrapped snackbar data.
 */
package io.github.dortalor.coui.kmp.basic

internal class OnActionReference(
    private val snackbarData: SnackbarData,
) : suspend () -> Unit {
    override suspend fun invoke() {
        snackbarData.performAction()
    }
}
