package io.github.dortalor.coui.kmp.popup

import kotlinx.coroutines.Job

/**
 * Holds the delayed menu open that waits for the keyboard to collapse, so further taps are ignored
 * while it is still pending.
 */
internal class ClickSelectPendingOpen {
    var job: Job? = null
}
