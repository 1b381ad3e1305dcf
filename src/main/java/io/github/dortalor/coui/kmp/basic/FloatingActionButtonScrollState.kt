package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Vertical scroll delta beyond which the button is hidden or shown. */
private const val ScrollThreshold = 10f

/**
 * Visibility controller for [FloatingActionButton] auto-hide behaviour.
 *
 * Attach [nestedScrollConnection] to the scrollable content that drives auto-hide and
 * read [visible] to know whether the button should be shown.
 */
class FloatingActionButtonScrollState internal constructor(
    private val scope: CoroutineScope,
    private val autoShowDelayMillis: Long,
) {

    private val visibleState = mutableStateOf(true)

    /** Whether the button is currently visible. */
    val visible: Boolean get() = visibleState.value

    private fun setVisible(value: Boolean) {
        visibleState.value = value
    }

    private var autoShowJob: Job? = null

    /** Show the button immediately and cancel any pending auto-show timer. */
    fun show() {
        // Dropping the job reference here means a later hide() has no stale timer to cancel.
        autoShowJob?.cancel()
        autoShowJob = null
        setVisible(true)
    }

    /** Hide the button and, if [autoShowDelayMillis] is positive, schedule an auto-show after it. */
    fun hide() {
        setVisible(false)
        // Cancelling first lets repeated hides restart the delay rather than stack timers. For
        // example, with a 1000 ms delay, hides at 0 and 300 ms show the button at 1300 ms.
        autoShowJob?.cancel()
        // With a zero or negative delay, the button stays hidden until show() is called.
        autoShowJob = if (autoShowDelayMillis > 0L) {
            scope.launch {
                delay(autoShowDelayMillis)
                setVisible(true)
            }
        } else {
            null
        }
    }

    /**
     * A [NestedScrollConnection] that watches vertical pre-scroll deltas and calls
     * [show] / [hide] accordingly, without consuming any scroll.
     */
    val nestedScrollConnection: NestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            when {
                // Negative y hides and positive y shows. Deltas within ±ScrollThreshold (10f)
                // change nothing, so small jitter keeps the current visibility.
                available.y < -ScrollThreshold -> hide()
                available.y > ScrollThreshold -> show()
            }

            // Returns zero so the scrollable child still receives the whole delta; this connection
            // only observes.
            return Offset.Zero
        }

        override suspend fun onPreFling(available: Velocity): Velocity {
            return super.onPreFling(available)
        }

        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource,
        ): Offset {
            return super.onPostScroll(consumed, available, source)
        }

        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
            return super.onPostFling(consumed, available)
        }
    }
}
