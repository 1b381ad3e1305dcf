package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.DisposableEffectResult

/**
 * Unregisters the horizontal items' handles from the gesture host on dispose.
 */
class HorizontalItemsDisposableEffect(
    private val handles: List<PopupListItemHandle>,
    private val host: PopupListGestureHost
) : DisposableEffectResult {
    override fun dispose() {
        // Every handle in the list is unregistered; an empty list leaves the host untouched.
        handles.forEach { host.unregister(it) }
    }
}
