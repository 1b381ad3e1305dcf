package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

/** Where a pull-to-refresh gesture stands. */
enum class RefreshState {
    Idle, Pulling, ThresholdReached, Refreshing
}

/**
 * The state of a pull-to-refresh: while it is not [RefreshState.Idle] the list's overscroll leaves
 * the pull to it. Releasing past the threshold starts refreshing; any other release goes idle.
 */
@Stable
class PullToRefreshState {
    var refreshState by mutableStateOf(RefreshState.Idle)

    /** Ends a pull when every finger has lifted, calling [onRefresh] if it passed the threshold. */
    suspend fun handlePointerRelease(onRefresh: () -> Unit) {
        if (refreshState == RefreshState.ThresholdReached) {
            refreshState = RefreshState.Refreshing
            onRefresh()
        } else if (refreshState == RefreshState.Pulling) {
            refreshState = RefreshState.Idle
        }
    }
}

/** The pull-to-refresh around the content, or null when there is none. */
val LocalPullToRefreshState = staticCompositionLocalOf<PullToRefreshState?> { null }
