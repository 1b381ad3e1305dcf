package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/** Consumes taps on the sheet column with a no-op tap handler. */
internal val BottomSheetColumnTapHandler: PointerInputEventHandler = PointerInputEventHandler { detectTapGestures {} }
