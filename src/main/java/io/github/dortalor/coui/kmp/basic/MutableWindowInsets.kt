/*
 * Wraps a replaceable WindowInsets in Compose snapshot state and forwards each side query to
 * whatever value it currently holds, so one instance can be handed out while its insets change.
 * Side reads made during composition or layout go through insetsState, so assigning insets
 * invalidates those readers.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class MutableWindowInsets(
    initialInsets: WindowInsets = WindowInsets(0, 0, 0, 0)
) : WindowInsets {
    private val insetsState = mutableStateOf(initialInsets)

    var insets: WindowInsets
        get() = insetsState.value
        set(value) {
            insetsState.value = value
        }

    override fun getLeft(density: Density, layoutDirection: LayoutDirection): Int {
        return insets.getLeft(density, layoutDirection)
    }

    override fun getTop(density: Density): Int {
        return insets.getTop(density)
    }

    override fun getRight(density: Density, layoutDirection: LayoutDirection): Int {
        return insets.getRight(density, layoutDirection)
    }

    override fun getBottom(density: Density): Int {
        return insets.getBottom(density)
    }
}
