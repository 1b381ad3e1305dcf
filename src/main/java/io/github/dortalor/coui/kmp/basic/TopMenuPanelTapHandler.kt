/*
 * Pointer handler that detects taps but answers them with an empty action.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

private val TopMenuPanelTapHandler = PointerInputEventHandler {
    detectTapGestures(onTap = { })
}
