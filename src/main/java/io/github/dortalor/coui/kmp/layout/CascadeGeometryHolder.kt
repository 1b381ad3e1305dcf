/*
 * Shared geometry for a cascade popup. Layout code writes the bubble rectangles and coordinates,
 * and pointer code reads them for hit tests and window-to-local mapping. setBand stores the clip
 * values that bandTop and bandHeight interpolate by progress.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.util.lerp

import io.github.dortalor.coui.kmp.basic.PopupGravityPath

/**
 * 级联气泡的布局坐标与几何。
 *
 * 除 [submenu] 与 [enterPivot] 为可观察状态外，其余均为普通字段，读写不触发重组。
 */
internal class CascadeGeometryHolder {
    var mainCoordinates: LayoutCoordinates? = null
    var mainRectLocal: Rect? = null
    var gravityPath: PopupGravityPath = PopupGravityPath.None
    var submenu: SubmenuGeometry? by mutableStateOf<SubmenuGeometry?>(null)

    /** 入场缩放支点，默认为 Center。 */
    var enterPivot: TransformOrigin by mutableStateOf(TransformOrigin.Center)

    /** 子气泡在本地坐标中的矩形，用于命中判定。 */
    var subRectLocal: Rect? = null
    var subPanelCoordinates: LayoutCoordinates? = null
    var subMotionCoordinates: LayoutCoordinates? = null

    var availableTopOffset: Float = Float.NEGATIVE_INFINITY

    private var bandClipTop = 0f
    private var bandClipHeight = 0f
    private var bandCompact = false

    fun setBand(compact: Boolean, clipTop: Float, clipHeight: Float) {
        bandCompact = compact
        bandClipTop = clipTop
        bandClipHeight = clipHeight
    }

    /**
     * Only in compact mode does the top move from bandClipTop toward 0. For example, a clipTop of
     * 40 at progress 0.5 gives 20. Progress is clamped, so values past either end stay at that
     * end.
     */
    fun bandTop(progress: Float): Float = if (!bandCompact) 0f else lerp(bandClipTop, 0f, progress.coerceIn(0f, 1f))

    /**
     * Example: clipHeight 100, height 300 and progress 0.5 give 200. That result is then held
     * between 0 and height − top (280 for a top of 20), so the band never runs past the bottom.
     */
    fun bandHeight(progress: Float, height: Float): Float {
        if (!bandCompact) return height
        val top = bandTop(progress)
        return lerp(bandClipHeight, height, progress.coerceIn(0f, 1f))
            .coerceIn(0f, (height - top).coerceAtLeast(0f))
    }

    /** 仅主气泡区（不含子气泡）。 */
    fun isInMainOnly(x: Float, y: Float): Boolean {
        val m = mainRectLocal ?: return false
        // Edges count as inside. With no subRectLocal, nothing is excluded.
        return x >= m.left && x <= m.right && y >= m.top && y <= m.bottom && !isInSub(x, y)
    }

    fun isInMain(x: Float, y: Float): Boolean {
        val m = mainRectLocal ?: return false
        return x >= m.left && x <= m.right && y >= m.top && y <= m.bottom
    }

    private fun isInSub(x: Float, y: Float): Boolean {
        val r = subRectLocal ?: return false
        return x >= r.left && x <= r.right && y >= r.top && y <= r.bottom
    }
}
