/*
 * Waits for the entry's display time and then dismisses it, but returns at once if a touch is held
 * at the start.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.AccessibilityManager
import kotlinx.coroutines.delay

internal suspend fun dismissSnackbarAfterDelay(
    entry: SnackbarHostState.SnackbarEntry,
    accessibilityManager: AccessibilityManager?,
    isTouched: MutableState<Boolean>,
    swipedAway: MutableState<Boolean>
) {
    // Show the Snackbar for a certain amount of time.
    if (isTouched.value) return

    val duration =
        entry.data.visuals.duration
            .toMillis(
                entry.data.visuals.actionLabel != null,
                accessibilityManager
            )
    delay(duration)

    // An entry swiped away during the delay is not dismissed here.
    if (swipedAway.value) return
    entry.data.dismiss()
}
