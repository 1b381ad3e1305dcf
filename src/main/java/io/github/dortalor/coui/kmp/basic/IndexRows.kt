/*
 * Lays out index keys as rows and maps between keys, y positions and touched rows, where a dot row
 * stands in for several hidden keys stored as indexes into the key list. displayY places a key at
 * its row's midpoint or, inside a dot row, at its own slot. select turns a touch y into the row
 * and key index to use, skipping keys whose hasValue entry is false.
 */
package io.github.dortalor.coui.kmp.basic

import kotlin.math.ceil

internal class IndexRows(
    val rows: List<IndexRow>,
    val compressed: Boolean,
    val fullHeight: Float,
) {
    fun displayY(key: String, allKeys: List<String>): Float? {
        rows.forEach { row ->
            if (row.isDot) {
                val count = row.hidden.size
                // Hidden keys split the row into equal slots, key i sitting at the end of slot i:
                // top 0, bottom 30 and three keys give step 10 and y values 10, 20 and 30.
                val step = (row.bottom - row.top) / count.coerceAtLeast(1)
                repeat(count) { index ->
                    if (allKeys[row.hidden[index]] == key) {
                        return minOf(row.top + step * (index + 1), row.bottom)
                    }
                }
            } else if (allKeys[row.originalIndex] == key) {
                return (row.top + row.bottom) / 2f
            }
        }
        return null
    }

    fun select(y: Float, hasValue: BooleanArray): IndexHit? {
        if (rows.isEmpty()) return null

        if (!compressed) {
            if ((rows.size == 1 || rows[1].top > y) && hasValue[rows[0].originalIndex]) {
                return IndexHit(rowIndex = 0, originalIndex = rows[0].originalIndex)
            }
            if (y > rows[rows.lastIndex].top && hasValue[rows[rows.lastIndex].originalIndex]) {
                return IndexHit(rowIndex = rows.lastIndex, originalIndex = rows[rows.lastIndex].originalIndex)
            }

            // Tracks the last row so far whose key has a value; when y reaches a row's bottom it
            // returns that row, or, if none has been seen yet, the next row that has one.
            var lastValid = -1
            rows.forEachIndexed { index, row ->
                if (hasValue[row.originalIndex]) lastValid = index
                if (y <= row.bottom && lastValid != -1) {
                    return IndexHit(rowIndex = lastValid, originalIndex = rows[lastValid].originalIndex)
                }
            }
            return null
        }

        // Kept across rows, so an earlier key with a value is returned when no key near y has one.
        var actualIndex = -1
        var value = -1
        rows.forEachIndexed { rowIndex, row ->
            if (row.isDot) {
                val count = row.hidden.size
                val step = (row.bottom - row.top) / count.coerceAtLeast(1)
                // Slot under y, clamped to the row: top 0, step 10 and y 25 give ceil(2.5) − 1 =
                // 2.
                val position = (ceil((y - row.top) / step).toInt() - 1).coerceAtMost(count - 1).coerceAtLeast(0)
                for (innerIndex in 0 until count) {
                    if (hasValue[row.hidden[innerIndex]]) {
                        actualIndex = rowIndex
                        value = row.hidden[innerIndex]
                    }
                    if (innerIndex >= position && actualIndex != -1) {
                        break
                    }
                }
            } else if (hasValue[row.originalIndex]) {
                actualIndex = rowIndex
                value = row.originalIndex
            }

            if (y <= row.bottom && actualIndex != -1) {
                return IndexHit(rowIndex = actualIndex, originalIndex = value)
            }
            // A y in the gap between this row and the next selects nothing.
            if (rowIndex < rows.lastIndex && y > row.bottom && y < rows[rowIndex + 1].top) {
                return null
            }
        }
        return null
    }
}
