package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import io.github.dortalor.coui.kmp.basic.DropdownItem

private class TapDismissHandler(
    private val expandedItem: MutableState<DropdownItem?>,
    private val currentOnDismiss: State<() -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // A tap first collapses an expanded item and dismisses only when none is expanded. Reading
        // the State here always calls the newest callback.
        detectTapGestures(onTap = {
            if (expandedItem.value != null) expandedItem.value = null else currentOnDismiss.value.invoke()
        })
    }
}
