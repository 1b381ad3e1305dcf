package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.interaction.MutableInteractionSource
import io.github.dortalor.coui.kmp.utils.COUITouchSelectInteraction

/**
 * The selection Enter a [BasicComponent] has emitted and not yet closed, so that each Exit pairs
 * with its Enter.
 */
class BasicComponentSelectedLock {
    var enter: COUITouchSelectInteraction.Enter? = null

    /** Closes a pending selection with its Exit, once. */
    fun release(interactionSource: MutableInteractionSource) {
        val pending = enter ?: return
        enter = null
        interactionSource.tryEmit(COUITouchSelectInteraction.Exit(pending))
    }
}
