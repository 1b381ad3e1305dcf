/*
 * Holds the last touch point as observable Compose state, plus the layout coordinates of the
 * pressed component. clear() resets only the touch point and leaves the coordinates in place.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * 精准点按状态对象，记录了触发菜单的用户手指触摸坐标以及发生点击的组件布局坐标。
 */
class PreciseClickState {
    internal var anchorCoordinates: LayoutCoordinates? = null
    var touchPoint: Offset by mutableStateOf(Offset.Unspecified)
        internal set

    fun clear() {
        touchPoint = Offset.Unspecified
    }
}
