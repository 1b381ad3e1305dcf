/*
 * Lays out a 3-by-4 keypad of square keys inside a given size and maps touch positions to key
 * indices. update must run first, because it stores the key size and derives the gaps and touch
 * margins that center and hit read.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

internal class KeyboardGeometry {
    var key = 0f

    var hSpacing = 0f

    var vSpacing = 0f

    var extra = 0f

    var extraV = 0f

    fun update(size: Size, keyPx: Float, additional: Float) {
        key = keyPx
        // For example, a width of 300 with key 80 gives hSpacing = (300 - 240) / 2 = 30. The
        // margin is then at most 15.
        hSpacing = (size.width - key * 3f) / 2f
        vSpacing = (size.height - key * 4f) / 3f
        // Extra touch area around each key, at most half the gap to its neighbour
        extra = maxOf(0f, minOf(hSpacing / 2f, additional))
        extraV = maxOf(0f, minOf(vSpacing / 2f, additional))
    }

    /**
     * Keys are numbered row by row. Index 4 is row 1, column 1, so with key 80 and hSpacing 30, x
     * = 110 + 40 = 150.
     */
    fun center(index: Int): Offset {
        val row = index / 3
        val col = index % 3
        val x = col * (key + hSpacing) + key / 2f
        val y = row * (key + vSpacing) + key / 2f
        return Offset(x, y)
    }

    /**
     * Takes the first row band, then the first column band, that contains the point, widened by
     * the margins. It returns row * 3 + col, or -1 when the point falls outside every band.
     */
    fun hit(position: Offset, leftVisible: Boolean, rightVisible: Boolean): Int {
        var row = -1
        for (r in 0..3) {
            val centerY = key / 2f + r * (key + vSpacing)
            val top = maxOf(centerY - key / 2f - extraV, 0f)
            val bottom = centerY + key / 2f + extraV
            if (position.y in top..bottom) {
                row = r
                break
            }
        }
        if (row < 0) return -1
        var col = -1
        for (c in 0..2) {
            val centerX = key / 2f + c * (key + hSpacing)
            val left = maxOf(centerX - key / 2f - extra, 0f)
            val right = centerX + key / 2f + extra
            if (position.x in left..right) {
                col = c
                break
            }
        }
        if (col < 0) return -1
        val keyIndex = row * 3 + col
        // A hit on a side key whose visibility flag is false counts as a miss.
        if (keyIndex == SIDE_LEFT_INDEX && !leftVisible) return -1
        if (keyIndex == SIDE_RIGHT_INDEX && !rightVisible) return -1
        return keyIndex
    }
}
