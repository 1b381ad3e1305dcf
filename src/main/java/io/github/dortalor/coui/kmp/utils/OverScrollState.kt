package io.github.dortalor.coui.kmp.utils

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * A state object that holds the current overscroll state of a container.
 * To be passed to components inside a container that needs to react to its over-drag state.
 */
class OverScrollState {
    /**
     * This is snapshot state, so readers recompose when it flips. Only this module can change it.
     */
    var isOverScrollActive by mutableStateOf(false)
        internal set
}

/**
 * The [OverScrollState] of the enclosing overscroll container. Outside any provider this is one
 * shared state that no container drives, so it stays inactive.
 */
val LocalOverScrollState = staticCompositionLocalOf { OverScrollState() }
