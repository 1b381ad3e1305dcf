/*
 * Pointer input handler that runs tap detection with an empty tap callback, so taps on the
 * snackbar are detected but do nothing.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object SnackbarTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = {},
        )
    }
}
