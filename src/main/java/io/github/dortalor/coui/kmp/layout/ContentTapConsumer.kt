package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Holds no state, so one shared instance serves every dialog's content.
 */
private object ContentTapConsumer : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = ::onTap)
    }

    // Swallows taps on the content so they don't reach the outside-dismiss handler.
    private fun onTap(offset: Offset) {
    }
}
