/*
 * Splits a padded area into a 3×3 grid of equal cells, gives cell centers for drawing, and maps
 * touch x or y to a column or row. A hit counts only inside a band HIT_FACTOR times the cell size,
 * centered in the cell; elsewhere the result is -1.
 */
package io.github.dortalor.coui.kmp.basic

/** 3×3 九宫格几何（内部布局辅助）。 */
internal class PatternGrid(width: Float, height: Float, private val padH: Float, private val padV: Float) {
    val squareWidth  = (width  - 2 * padH) / 3f
    val squareHeight = (height - 2 * padV) / 3f

    fun centerX(c: Int) = padH + c * squareWidth  + squareWidth  / 2f
    fun centerY(r: Int) = padV + r * squareHeight + squareHeight / 2f

    /** y 命中第几行；命中区为方块居中的 60% 高度。 */
    fun rowHit(y: Float): Int {
        val range = squareHeight * HIT_FACTOR
        // Top of the first band: the cell's top inset by half the unused height. Each later band
        // is one squareHeight lower.
        val base = padV + (squareHeight - range) / 2f
        for (i in 0..2) {
            val top = base + i * squareHeight
            if (y in top..(top + range)) return i
        }
        return -1
    }

    /** x 命中第几列。 */
    fun columnHit(x: Float): Int {
        val range = squareWidth * HIT_FACTOR
        val base = padH + (squareWidth - range) / 2f
        for (i in 0..2) {
            val left = base + i * squareWidth
            if (x in left..(left + range)) return i
        }
        return -1
    }
}
