/*
 * Turns each tap into a dismiss request when dismiss on outside click is enabled.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class DialogContentTapHandler(
    private val dismissOnClickOutside: Boolean,
    private val currentOnDismiss: State<(() -> Unit)?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = {
            if (dismissOnClickOutside) {
                // The callback is read at tap time, so the latest one runs; if it is null, the tap
                // does nothing.
                currentOnDismiss.value?.invoke()
            }
        })
    }
}
