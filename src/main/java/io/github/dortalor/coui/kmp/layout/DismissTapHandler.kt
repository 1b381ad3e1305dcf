/*
 * Turns each tap detected in the attached pointer-input region into a dismiss request through the
 * supplied callback.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ListPopupDismissTapHandler(
    private val requestDismiss: () -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // This keeps detecting taps for as long as the pointer input scope lives.
        detectTapGestures(
            onTap = {
                requestDismiss()
            }
        )
    }
}
