/*
 * Asks for dismissal, waits DismissConfirmFrames frames, then restores the sheet through
 * resetGesture if currentShow is still true.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos

internal suspend fun requestDismissFromGesture(
    requestDismiss: () -> Unit,
    resetGesture: suspend () -> Unit,
    currentShow: State<Boolean>,
) {
    requestDismiss()
    repeat(DismissConfirmFrames) { withFrameNanos { } }
    if (currentShow.value) {
        resetGesture()
    }
}
