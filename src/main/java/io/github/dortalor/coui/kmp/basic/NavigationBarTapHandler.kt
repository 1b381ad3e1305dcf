package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Consumes taps on the bar without acting on them.
internal object NavigationBarTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // An empty onTap still claims the tap gesture.
        detectTapGestures(onTap = {})
    }
}
