package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class TapDismissHandler(
    private val outsideDismissible: Boolean,
    private val requestDismiss: () -> Unit,
) : PointerInputEventHandler {
    /**
     * The handler stays active when outsideDismissible is false, but a tap then does nothing.
     */
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = {
                if (outsideDismissible) {
                    requestDismiss()
                }
            },
        )
    }
}
