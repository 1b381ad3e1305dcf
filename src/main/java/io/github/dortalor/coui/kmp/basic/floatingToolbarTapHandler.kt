/*
 * Detects taps with an empty handler, so taps on the toolbar are taken and do nothing.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

internal val floatingToolbarTapHandler: PointerInputEventHandler = PointerInputEventHandler {
    detectTapGestures(onTap = {})
}
