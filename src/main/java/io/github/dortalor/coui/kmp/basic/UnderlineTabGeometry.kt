package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import kotlin.math.floor

@Immutable
class UnderlineTabGeometry(
    val padding: Int,
    /** 每个 tab 的左起点。 */
    val slotLefts: List<Int>,
    /** 每个 tab 的占位宽度。 */
    val slotWidths: List<Int>,
    val tabs: List<TabSlot>,
    private val indicatorLefts: List<Int>,
    private val indicatorRights: List<Int>,
    val viewportWidth: Int,
) {
    /** 没有任何 tab 时为 true。 */
    fun isEmpty(): Boolean = slotWidths.isEmpty()
    val lastIndex: Int get() = slotWidths.lastIndex

    /** 内容总宽度 = 最后一个 tab 的左起点 + 最后一个 tab 的占位宽度。 */
    val contentWidth: Int = if (slotWidths.isEmpty()) 0 else slotLefts.last() + slotWidths.last()

    /** 横向滚动的最大可滚动距离 = contentWidth - viewportWidth(不小于 0)。 */
    val scrollRange: Int = maxOf(0, contentWidth - viewportWidth)

    /**
     * Strict comparison keeps this in step with scrollRange: content exactly as wide as the
     * viewport has range 0 and is not scrollable.
     */
    val scrollable: Boolean = contentWidth > viewportWidth

    /** 底部横条第 [index] 项的左起点,[index] 越界时取最近的边界项。 */
    fun indicatorLeft(index: Int): Float =
        if (isEmpty()) 0f else indicatorLefts[index.coerceIn(0, lastIndex)].toFloat()

    /** 底部横条第 [index] 项的末尾。 */
    fun indicatorRight(index: Int): Float =
        if (isEmpty()) 0f else indicatorRights[index.coerceIn(0, lastIndex)].toFloat()

    /**
     * 让 [position] 对应的 tab 居中到视口时,横向滚动应当滚到的像素位置,结果限制在 `0..scrollRange`。
     *
     * 居中目标公式:`slotWidths[i]/2 - viewportWidth/2 + slotLefts[i]`
     *
     * [position] 落在 (i, i+1) 之间时,按其小数部分 progress 再加上
     * `(slotWidths[i] + nextSlotWidth) * 0.5f * progress`,在两个 tab 的居中位置之间插值。
     */
    fun scrollTargetFor(position: Float): Float {
        if (isEmpty()) return 0f
        // A negative position uses tab 0 with progress 0. A position past the last tab adds half
        // its width (nextSlotWidth is 0), and the final clamp to scrollRange then applies.
        val i = floor(position).toInt().coerceIn(0, lastIndex)
        val progress = (position - i).coerceIn(0f, 1f)
        val nextSlotWidth = if (i < lastIndex) slotWidths[i + 1] else 0
        // Integer halves truncate. Example: widths [100,60], lefts [0,100], viewport 80, position
        // 0.5 gives 50-40+0+40=50, within range 80.
        return (slotWidths[i] / 2 - viewportWidth / 2 + slotLefts[i] +
            ((slotWidths[i] + nextSlotWidth) * 0.5f * progress).toInt())
            .coerceIn(0, scrollRange)
            .toFloat()
    }

    /** 返回最后一个 slotLefts ≤ [offset] 的 tab 索引;都不满足时为 0,没有 tab 时为 -1。 */
    fun itemAt(offset: Int): Int {
        if (isEmpty()) return -1
        // Scanning from the end returns the rightmost tab whose left is at or before offset.
        for (i in slotLefts.indices.reversed()) {
            if (slotLefts[i] <= offset) return i
        }
        return 0
    }
}
