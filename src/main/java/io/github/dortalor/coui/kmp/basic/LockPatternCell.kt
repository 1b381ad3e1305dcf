/*
 * Identifies a cell of a 3x3 grid; number maps row and column to 1..9, so row 1, column 2 gives
 * 1*3+2+1 = 6.
 */
package io.github.dortalor.coui.kmp.basic

/** 网格中的一个点。 */
data class LockPatternCell(val row: Int, val column: Int) {
    init {
        require(row in 0..2) { "row must be in range 0-2" }
        require(column in 0..2) { "column must be in range 0-2" }
    }

    /** 从 1 开始的点编号。 */
    val number: Int get() = row * 3 + column + 1
}
