package io.github.dortalor.coui.kmp.basic

/**
 * One row or cell of a popup list, as the gesture host sees it: its bounds in the list (written at
 * placement), its press mask, and what it does when clicked.
 */
class PopupListItemHandle {
    var left = 0f
    var top = 0f
    var right = 0f
    var bottom = 0f

    /** Bounds of a cell within its horizontal row; the row adds its own top. */
    var localTop = 0f
    var localBottom = 0f

    /** Corner radius of a horizontal cell's mask, and the greatest mask height (0 for none). */
    var maskRadius = 0f
    var maskHeightCap = 0f

    /** Whether this is a cell of a horizontal row rather than a full-width row. */
    var horizontal = false
    var enabled = true
    var hasIcon = false
    var singleLine = true
    var hasSubmenu = false
    var onClick: () -> Unit = {}
    var onLongClick: (() -> Unit)? = null

    /**
     * Whether the point ([x], [y]) in list coordinates falls on this row. Only a cell is given its
     * left and right; a full-width row spans the list.
     */
    fun contains(x: Float, y: Float): Boolean = (!horizontal || x >= left && x < right) && y >= top && y < bottom
}
