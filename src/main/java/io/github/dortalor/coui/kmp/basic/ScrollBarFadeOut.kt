package io.github.dortalor.coui.kmp.basic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Fades a scroll bar out after a delay; a new [schedule] or [cancel] stops the previous fade. */
internal class ScrollBarFadeOut(
    private val scope: CoroutineScope,
    private val onOpacity: (Float) -> Unit,
) {
    private var job: Job? = null

    fun schedule(delayMillis: Int) {
        job?.cancel()
        job = scope.launch { scheduleFadeOut(delayMillis, this@ScrollBarFadeOut) }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }

    fun setOpacity(opacity: Float) = onOpacity(opacity)
}
