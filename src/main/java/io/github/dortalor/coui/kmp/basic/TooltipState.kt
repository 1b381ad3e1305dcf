package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay

/**
 * Whether a tooltip is shown. A [show] with a higher [MutatePriority] cancels a running one; a
 * tooltip that is not [isPersistent] hides itself after [durationMillis].
 */
@Stable
class TooltipState(
    initialIsVisible: Boolean = false,
    val isPersistent: Boolean = false,
    private val durationMillis: Long = 1500L,
) {
    var isVisible by mutableStateOf(initialIsVisible)
        private set

    private val mutex = MutatorMutex()

    suspend fun show(mutatePriority: MutatePriority = MutatePriority.Default) {
        mutex.mutate(mutatePriority) {
            isVisible = true
            if (!isPersistent) {
                try {
                    delay(durationMillis)
                } finally {
                    isVisible = false
                }
            }
        }
    }

    fun dismiss() {
        isVisible = false
    }
}
