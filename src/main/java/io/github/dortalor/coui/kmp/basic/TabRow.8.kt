package io.github.dortalor.coui.kmp.basic

import kotlin.math.roundToInt

private fun computeSegmentWidths(
    naturalWidths: List<Int>,
    availablePx: Float,
    minWidthPx: Int,
    maxWidthPx: Int
): List<Int> {
    val count = naturalWidths.size
    if (count == 0) return emptyList()
    // Without room for the minimum each, segments keep natural widths, still capped.
    if (availablePx <= 0f || availablePx / count < minWidthPx) return naturalWidths.map { it.coerceAtMost(maxWidthPx) }

    return distributeSegmentWidths(naturalWidths, availablePx).map { it.coerceAtMost(maxWidthPx) }
}

// Segments narrower than the current fair share keep their natural width; the space
// left over is split evenly among the wider ones. Any remainder goes to all but the
// widest segment.
private fun distributeSegmentWidths(naturalWidths: List<Int>, availablePx: Float): List<Int> {
    val count = naturalWidths.size
    var remainingWidth = availablePx
    var remainingItems = count
    val original = naturalWidths
    val sorted = original.indices.sortedBy { original[it] }
    var baseIdealWidth = remainingWidth / count
    val allocatedWidths = FloatArray(count)
    var baseIfIndex = -1

    var i = 0
    while (i < count) {
        val currentIndex = sorted[i]
        val currentItemBaseWidth = original[currentIndex].toFloat()
        if (currentItemBaseWidth < baseIdealWidth) {
            allocatedWidths[currentIndex] = currentItemBaseWidth
            remainingWidth -= currentItemBaseWidth
            remainingItems--
        } else {
            // A second miss at the same index means the recomputed share still fits none left, so
            // all wider segments take it. Example: 10, 50, 60 in 90px give 10, 40, 40.
            if (baseIfIndex == i) {
                while (i < count) {
                    allocatedWidths[sorted[i]] = baseIdealWidth
                    i++
                }
                remainingWidth = 0f
                break
            }
            // Share what the narrower segments left, then recheck this same segment.
            baseIdealWidth = remainingWidth / remainingItems
            baseIfIndex = i
            continue
        }
        i++
    }

    // Every segment fit the first fair share, so all get it equally.
    if (baseIfIndex == -1) return List(count) { baseIdealWidth.roundToInt() }

    if (remainingWidth > 0f) {
        val count = count - 1
        repeat(count) { index ->
            allocatedWidths[sorted[index]] += remainingWidth / count
        }
    }

    return List(count) { index -> allocatedWidths[index].roundToInt() }
}
