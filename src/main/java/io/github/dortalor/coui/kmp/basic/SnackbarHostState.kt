package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** How a snackbar shown by [SnackbarHostState.showSnackbar] ended. */
enum class SnackbarResult {
    Dismissed, ActionPerformed
}

/** A shown snackbar: what it displays, and the calls that end it. */
@Stable
interface SnackbarData {
    val visuals: SnackbarVisuals

    /** Ends the snackbar as if its action was pressed. */
    suspend fun performAction()

    /** Ends the snackbar without its action. */
    suspend fun dismiss()
}

/**
 * Holds the snackbars that a [SnackbarHost] shows. [showSnackbar] adds one and suspends until it
 * is dismissed (by its timeout, a swipe or [SnackbarData.dismiss]) or its action is performed.
 */
@Stable
class SnackbarHostState {
    /** The entries on screen, hidden ones included until their exit animation ends. */
    val currentSnackbars = mutableStateListOf<SnackbarEntry>()

    /** One shown snackbar. [visible] turns false once it ended, and the host then animates it out. */
    class SnackbarEntry internal constructor(visuals: SnackbarVisuals) {
        var visible by mutableStateOf(true)
            private set
        internal var continuation: CancellableContinuation<SnackbarResult>? = null

        val data: SnackbarData = object : SnackbarData {
            override val visuals: SnackbarVisuals = visuals
            override suspend fun performAction() = finish(SnackbarResult.ActionPerformed)
            override suspend fun dismiss() = finish(SnackbarResult.Dismissed)
        }

        internal fun finish(result: SnackbarResult) {
            visible = false
            continuation?.takeIf { it.isActive }?.resume(result)
            continuation = null
        }
    }

    /**
     * Shows a snackbar of [message] for [SnackbarDuration.Short] and suspends until it ends.
     * Cancelling the caller hides it.
     */
    suspend fun showSnackbar(message: String): SnackbarResult {
        val entry = SnackbarEntry(SnackbarVisuals(message, null, false, SnackbarDuration.Short))
        return suspendCancellableCoroutine { continuation ->
            entry.continuation = continuation
            currentSnackbars.add(entry)
            continuation.invokeOnCancellation { entry.finish(SnackbarResult.Dismissed) }
        }
    }

    /** Drops an entry once its exit animation has run. */
    internal fun removeEntry(entry: SnackbarEntry) {
        currentSnackbars.remove(entry)
    }
}
