/*
 * Reads the state at call time, then performs that data's action.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.State

private suspend fun performCurrentDataAction(
    currentData: State<SnackbarData>
) {
    currentData.value.performAction()
}
