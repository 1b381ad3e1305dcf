/*
 * Passes the selected segment's current pressed flag to the button state's press indicator,
 * together with the given coroutine scope. The flag is read once, when this runs.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun segmentPressIndicatorEffect(
    state: SegmentButtonState,
    scope: CoroutineScope,
    selectedSegmentPressed: MutableState<Boolean>,
) {
    state.pressIndicator(
        down = selectedSegmentPressed.value,
        scope = scope,
    )
}
