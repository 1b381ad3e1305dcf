/*
 * Ends a touch selection when an effect is disposed: if the shared lock still holds an enter
 * interaction, this clears it and emits the matching exit.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.DisposableEffectResult
import io.github.dortalor.coui.kmp.utils.COUITouchSelectInteraction

class BasicComponentSelectedDisposable(
    private val lock: BasicComponentSelectedLock,
    private val interactionSource: MutableInteractionSource,
) : DisposableEffectResult {
    override fun dispose() {
        val enter = lock.enter ?: return
        // Clearing first means a second dispose finds null and emits nothing.
        lock.enter = null
        interactionSource.tryEmit(COUITouchSelectInteraction.Exit(enter))
    }
}
