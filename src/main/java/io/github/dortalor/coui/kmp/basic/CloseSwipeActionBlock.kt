/*
 * Suspend block that closes a swipe item's revealed actions when it is launched in a coroutine
 * scope.
 */
package io.github.dortalor.coui.kmp.basic

import kotlinx.coroutines.CoroutineScope

private class CloseSwipeActionBlock(
    private val state: SwipeActionItemState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        with(scope) {
            state.close()
        }
    }
}
