/*
 * Suspend block that plays the delete animation, then calls the current onDelete callback if one
 * is set, and finally snaps the item closed.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

private class StartDeleteAnimation(
    private val state: SwipeActionItemState,
    private val isFast: Boolean,
    private val currentOnDelete: State<(() -> Unit)?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        with(scope) {
            state.runDeleteAnimation(isFast)
            // The State is read only after the animation, so it calls whatever callback is current
            // at that point.
            currentOnDelete.value?.invoke()
            state.snapClose()
        }
    }
}
