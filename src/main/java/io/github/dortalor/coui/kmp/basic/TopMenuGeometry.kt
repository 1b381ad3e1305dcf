/*
 * Interpolates a menu window's x offset, width and height from an entry capsule toward the full
 * panel. Callers fill the capsule arrays, margin, item size and panel width before calling window;
 * group must be 0 to 2.
 */
package io.github.dortalor.coui.kmp.basic

import kotlin.math.roundToInt

/**
 * 入口胶囊位置换算。
 */
internal class TopMenuGeometry {
    val capsuleLeft = IntArray(3)
    val capsuleWidth = IntArray(3)
    var margin = 0
    var itemSize = 0
    var panelWidth = 0

    /** 按 progress 在入口胶囊与面板之间插值窗口位置和尺寸。 */
    fun window(group: Int, progress: Float, finalHeight: Int): TopMenuWindow {
        val originX = (capsuleLeft[group] - margin).toFloat()
        val originWidth = capsuleWidth[group].toFloat()
        val originHeight = itemSize.toFloat()
        // Example: capsuleLeft 40 and margin 8 give offsetX 16 at progress 0.5; width 60 toward
        // panelWidth 200 gives 130.
        return TopMenuWindow(
            offsetX = (originX * (1f - progress)).roundToInt(),
            width = (originWidth + (panelWidth - originWidth) * progress).roundToInt().coerceAtLeast(0),
            height = (originHeight + (finalHeight - originHeight) * progress).roundToInt().coerceAtLeast(0),
        )
    }
}
