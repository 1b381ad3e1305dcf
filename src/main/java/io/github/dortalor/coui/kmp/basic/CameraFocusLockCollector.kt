/*
 * Forwards each emitted lock flag to the callback the State holds at emission time, read anew each
 * call.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class CameraFocusLockCollector(
    private val currentOnLockedChange: State<(Boolean) -> Unit>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        currentOnLockedChange.value.invoke(value)
    }
}
