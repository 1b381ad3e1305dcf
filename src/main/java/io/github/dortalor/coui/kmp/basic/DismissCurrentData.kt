/*
 * Reads the state at call time, then dismisses that snackbar data.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.State

private suspend fun dismissCurrentData(
    currentData: State<SnackbarData>
) {
    currentData.value.dismiss()
}
