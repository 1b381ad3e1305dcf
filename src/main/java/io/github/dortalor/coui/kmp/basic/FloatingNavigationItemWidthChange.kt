/*
 * Records an item's width change, keeping `lastWidth` as a plain field while the bounds and the
 * animating flag are observable Compose state.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class FloatingNavigationItemWidthChange {
    var lastWidth = 0
    var maxWidth by mutableIntStateOf(0)
    var minWidth by mutableIntStateOf(0)
    var animating by mutableStateOf(false)
}
