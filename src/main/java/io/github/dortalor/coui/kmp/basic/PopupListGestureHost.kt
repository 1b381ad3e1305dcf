/*
 * Tracks a popup menu's pointer gesture and drives one shared highlight mask over its rows.
 * onPlaced supplies the laid-out rows and neutral bands, and rowAt hit-tests in that order, so no
 * row is found before the first layout. onDown, onMoveTo and onUp or cancel move activeItem and
 * attach or retire the mask, and onUp clicks the row unless onLongPress already fired for it. hold
 * and release pin the mask to a row regardless of the pointer, and handoff defers a mask flash
 * until that row is placed with height.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.LayoutCoordinates
import kotlinx.coroutines.CoroutineScope

/**
 * 菜单版弹窗的手势状态：滑动高亮、长按、点击以及共享蒙版。
 */
class PopupListGestureHost {
    internal val mask = PopupSharedMask()

    val items = mutableStateListOf<PopupListItemHandle>()
    /**
     * Layout order from the last onPlaced; unregister also removes rows from it, so a departed row
     * stops being hit before the next layout.
     */
    private var ordered: List<PopupListItemHandle> = emptyList()

    /**
     * 行与行之间的纵向带区（top 到 bottom）；指针落在其中时既不切换也不取消高亮，由 onPlaced 写入。
     */
    private var neutralBands: List<Pair<Float, Float>> = emptyList()

    var width: Float = 0f
    internal val maskPath = Path()
    var maskHorizontalMargin: Float = 0f
    var maskCornerRadius: Float = 0f

    val hasIcon: Boolean
        get() = items.any { it.hasIcon }
    val hasSubmenu: Boolean
        get() = items.any { it.hasSubmenu }
    var isDynamicSelection: Boolean = true

    var viewportMax: Int = Int.MAX_VALUE

    var snappedHeight: Int by mutableStateOf(Int.MAX_VALUE)

    var scope: CoroutineScope? = null
    var coordinates: LayoutCoordinates? = null
    private var activeItem: PopupListItemHandle? = null
    /**
     * Row pinned by hold; release clears it only for that same row, and yield leaves the mask up
     * while the mask sits on this row.
     */
    private var heldItem: PopupListItemHandle? = null

    /**
     * 等待该行完成布局后由蒙版 flash 续演的行及其进度。
     */
    private var pendingHandoff: PopupListItemHandle? = null
    private var pendingHandoffProgress: Float = 0f
    /**
     * Row whose long click ran during this gesture, so onUp skips its click; onDown and onUp reset
     * it.
     */
    private var longPressedItem: PopupListItemHandle? = null

    fun onPlaced(
        rows: List<PopupListItemHandle>,
        neutral: List<Pair<Float, Float>>,
    ) {
        ordered = rows
        neutralBands = neutral
        // 存在横向排列的行时使用 mixed 行程弹簧。
        mask.travelSpec = if (rows.any { it.horizontal }) PopupMaskTravelSpringMixed else PopupMaskTravelSpring
        // 蒙版未在退场时，按目标行的新几何刷新。
        mask.target?.let { if (!mask.exiting) mask.refresh(geometryOf(it)) }
        // The handoff stays pending unless a scope exists and the row is placed with nonzero
        // height, so it is retried on a later onPlaced.
        pendingHandoff?.let { handoff ->
            val gestureScope = scope
            if (
                gestureScope != null &&
                rows.contains(handoff) &&
                handoff.bottom > handoff.top
            ) {
                // Cleared first so a later onPlaced doesn't flash the same handoff again.
                pendingHandoff = null
                mask.flash(handoff, geometryOf(handoff), pendingHandoffProgress, gestureScope)
            }
        }
    }

    fun hold(handle: PopupListItemHandle) {
        heldItem = handle
        // Without a scope the row is still recorded as held, but no mask is attached.
        val gestureScope = scope ?: return
        mask.attach(handle, geometryOf(handle), gestureScope)
    }

    fun release(handle: PopupListItemHandle) {
        if (heldItem == handle) {
            heldItem = null
            scope?.let(mask::exit)
        }
    }

    /**
     * 记录一次交接：该行下次 onPlaced 且已有高度时，蒙版从 progress 开始闪现。
     */
    fun handoff(handle: PopupListItemHandle, progress: Float) {
        // A non-positive progress is ignored and leaves any earlier pending handoff untouched.
        if (progress <= 0f) return
        pendingHandoff = handle
        pendingHandoffProgress = progress
    }

    fun register(handle: PopupListItemHandle) {
        if (handle !in items) items.add(handle)
    }

    fun unregister(handle: PopupListItemHandle) {
        items.remove(handle)
        ordered = ordered - handle
    }

    /** 按最近一次 onPlaced 的布局顺序返回行。 */
    fun sortedItems(): List<PopupListItemHandle> = ordered

    private fun geometryOf(row: PopupListItemHandle): MaskGeometry = popupMaskGeometry(
        row,
        width,
        maskHorizontalMargin,
        maskCornerRadius,
    )

    /**
     * Where rows overlap, the earliest in layout order wins.
     */
    fun rowAt(x: Float, y: Float): PopupListItemHandle? =
        ordered.firstOrNull { it.contains(x, y) }

    private fun isNeutral(y: Float): Boolean =
        neutralBands.any { (top, bottom) -> y >= top && y < bottom }

    fun onDown(x: Float, y: Float, scope: CoroutineScope): PopupListItemHandle? {
        longPressedItem = null
        val row = rowAt(x, y) ?: return null
        activeItem = row
        // A disabled row still becomes active but gets no mask, and onUp won't click it.
        if (row.enabled) mask.attach(row, geometryOf(row), scope)
        return row
    }

    /**
     * Returns true only when the pointer reaches a different, enabled row.
     */
    fun onMoveTo(x: Float, y: Float, scope: CoroutineScope): Boolean {
        val row = rowAt(x, y)
        if (row == null) {
            // 落在中立带区内时保留高亮，否则取消
            if (!isNeutral(y)) cancel(scope)
            return false
        }
        if (row == activeItem) return false
        activeItem = row
        return if (row.enabled) {
            mask.attach(row, geometryOf(row), scope)
            true
        } else {
            // disabled 行只接管已可见且未退场的蒙版
            if (mask.target != null && !mask.exiting) mask.attach(row, geometryOf(row), scope)
            false
        }
    }

    fun cancel(scope: CoroutineScope) {
        activeItem = null
        mask.exit(scope)
    }

    /**
     * 清除当前落点；蒙版仍停在按住的行上时保留。
     */
    fun yield(scope: CoroutineScope) {
        activeItem = null
        if (mask.target != heldItem) mask.exit(scope)
    }

    fun onUp(scope: CoroutineScope) {
        val row = activeItem
        val longPressed = longPressedItem
        activeItem = null
        longPressedItem = null
        mask.exit(scope)
        // Example: down on A, long press fires on A, then up: A's click is skipped; down on A with
        // no long press, then up: A is clicked.
        if (row != null && row.enabled && row != longPressed) row.onClick()
    }

    fun onLongPress(row: PopupListItemHandle, scope: CoroutineScope): Boolean {
        val onLongClick = row.onLongClick
        // Succeeds only for the row currently under the pointer, so a long press on a row the
        // pointer has left returns false.
        return if (activeItem == row && row.enabled && onLongClick != null) {
            longPressedItem = row
            mask.exit(scope)
            onLongClick.invoke()
            true
        } else {
            false
        }
    }

    fun active() = activeItem

    fun isInsideList(x: Float, y: Float): Boolean =
        // 中立带区也算在列表内。
        x >= 0f && x < width && (rowAt(x, y) != null || isNeutral(y))
}
