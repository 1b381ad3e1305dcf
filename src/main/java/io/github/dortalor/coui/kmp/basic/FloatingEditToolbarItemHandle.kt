/*
 * Mutable holder for a toolbar item's click action and enabled flag; only enabled is observable
 * Compose state.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class FloatingEditToolbarItemHandle {
    var onClick: () -> Unit = {}
    var enabled by mutableStateOf(true)
}
