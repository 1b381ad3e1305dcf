/*
 * Per-item state in which only `itemWidth` is snapshot state, so its changes trigger
 * recomposition, while `lastCenter` stays NaN until set.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

@Stable
class FloatingNavigationItemHandle {
    var selected: Boolean = false
    var enabled: Boolean = true
    var largeIcon: Boolean = false
    var onClick: () -> Unit = {}
    var itemWidth by mutableIntStateOf(0)
    var reorderOffset = 0f
    var lastCenter = Float.NaN
}
