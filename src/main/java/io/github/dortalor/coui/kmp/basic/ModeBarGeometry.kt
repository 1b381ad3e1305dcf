/*
 * Maps a horizontal position onto a row of items placed left to right, giving an interpolated
 * width, the item under a point, a drag target and damped overscroll. The of factory derives
 * centers from widths and a gap; every method reads index 0 and last directly, so both arrays must
 * be non-empty and of equal length.
 */
package io.github.dortalor.coui.kmp.basic

internal class ModeBarGeometry(
    val widths: FloatArray,
    val centers: FloatArray,
) {
    val last: Int
        get() = centers.size - 1

    /**
     * Linear between neighbouring centers and clamped at the ends: centers 20 and 80 with widths
     * 40 and 60 give a width of 50 at position 50.
     */
    fun textWidthAt(center: Float): Float {
        if (center <= centers[0]) return widths[0]
        if (center >= centers[last]) return widths[last]
        for (i in 0 until last) {
            if (center < centers[i + 1]) {
                val span = centers[i + 1] - centers[i]
                val progress = (center - centers[i]) / span
                return widths[i] + (widths[i + 1] - widths[i]) * progress
            }
        }
        return widths[last]
    }

    fun hitTest(position: Float, extension: Float): Int {
        for (i in centers.indices) {
            val half = widths[i] / 2f
            // The range is half-open and widened by extension on both sides; where widened ranges
            // overlap, the lower index wins.
            if (position >= centers[i] - half - extension && position < centers[i] + half + extension) {
                return i
            }
        }
        return -1
    }

    /**
     * 根据水平速度和位置计算拖拽目标：越过相邻项边缘一定距离且速度足够时切换，否则保持当前目标。
     */
    fun dragTarget(position: Float, velocity: Float, current: Int): Int {
        if (position < centers[0]) return 0
        if (position > centers[last]) return last

        for (i in 0 until last) {
            // A position exactly on the last center matches no pair here and falls through to keep
            // current.
            if (position >= centers[i] && position < centers[i + 1]) {
                val leftBoundary = centers[i] + widths[i] / 2f
                val rightBoundary = centers[i + 1] - widths[i + 1] / 2f

                val margin = 28f

                return when {
                    velocity < -3f && position > leftBoundary + margin -> i + 1
                    velocity > 3f && position < rightBoundary - margin -> i
                    else -> current
                }
            }
        }
        return current
    }

    /**
     * 阻尼橡皮筋效果：在左右越界时进行受力衰减。
     */
    fun rubberBand(position: Float, limit: Float): Float {
        if (limit <= 0f) return position.coerceIn(centers[0], centers[last])

        return when {
            position < centers[0] -> {
                val overDistance = centers[0] - position
                // The offset approaches limit but never reaches it: with limit 100 and
                // overDistance 100 the result sits 50 before the first center.
                centers[0] - limit * (1f - 1f / (overDistance / limit + 1f))
            }
            position > centers[last] -> {
                val overDistance = position - centers[last]
                centers[last] + limit * (1f - 1f / (overDistance / limit + 1f))
            }
            else -> position
        }
    }

    companion object {
        fun of(widths: List<Float>, gap: Float): ModeBarGeometry {
            val w = widths.toFloatArray()
            val c = FloatArray(w.size)
            var accumulate = 0f
            for (i in w.indices) {
                // Widths 40 and 60 with gap 10 give centers 20 and 80.
                c[i] = accumulate + w[i] / 2f
                accumulate += w[i] + gap
            }
            return ModeBarGeometry(w, c)
        }
    }
}
