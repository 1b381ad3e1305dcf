package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import io.github.dortalor.coui.kmp.basic.DropdownItem

internal class TapDismissHandler(
    private val outsideDismissible: Boolean,
    private val requestDismiss: () -> Unit,
) : PointerInputEventHandler {
    // A tap first collapses an expanded item and dismisses only when none is expanded. Reading
    // the State on each tap always calls the newest callback.
    constructor(
        expandedItem: MutableState<DropdownItem?>,
        currentOnDismiss: State<() -> Unit>,
    ) : this(true, {
        if (expandedItem.value != null) expandedItem.value = null else currentOnDismiss.value.invoke()
    })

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
