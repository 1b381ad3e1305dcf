/*
 * Turns touches on a month grid into a press highlight and a selected date; cellAt maps an offset
 * to a cell index that invoke uses for both.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Calendar 月历网格点击 handler：点按反馈 + 点选日期。
 */
private class CalendarMonthTapHandler(
    private val sixRows: Boolean,
    private val isRtl: Boolean,
    private val pressedCell: MutableState<Int?>,
    private val firstEpoch: Long,
    private val leading: Int,
    private val currentOnDaySelected: State<(DateValue) -> Unit>,
) : PointerInputEventHandler {
    /** 根据 x/y 计算点到的 cell 索引；不在日期区返回 null。*/
    private fun PointerInputScope.cellAt(offset: Offset): Int? {
        val cellWidth = size.width / 7f
        // 前 [CalendarPickerDefaults.weekdayHeight] 是星期行，tap 到这里等于对表头无效
        val headerPx = CalendarPickerDefaults.weekdayHeight.toPx()
        val withinGridRegion =
            offset.x >= 0f && offset.x < cellWidth * 7f &&
                offset.y >= headerPx && offset.y < size.height
        if (!withinGridRegion) return null

        val cellHeight = rowHeightPx(sixRows)
        // The column is clamped to 0..6; in RTL it is mirrored, so a tap in the leftmost cell
        // gives 6.
        val col = (offset.x / cellWidth).toInt().coerceIn(0, 6).let {
            // RTL 下列号镜像
            if (!isRtl) it else 6 - it
        }
        val row = ((offset.y - headerPx) / cellHeight).toInt()
        // Taps in spare height below the last row yield no cell.
        if (row >= (if (sixRows) 6 else 5)) return null
        // Row-major index, e.g. row 2, column 3 gives 17.
        return col + row * 7
    }

    override suspend fun PointerInputScope.invoke() {
        // The highlight clears on release or cancel; a tap resolves the date by offsetting from
        // firstEpoch, e.g. leading 3 and cell 5 give firstEpoch + 2.
        detectTapGestures(
            onPress = { offset ->
                pressedCell.value = cellAt(offset)
                tryAwaitRelease()
                pressedCell.value = null
            },
            onTap = { offset ->
                val cell = cellAt(offset) ?: return@detectTapGestures
                val epoch = firstEpoch + (cell - leading).toLong()
                currentOnDaySelected.value(epochDayToCivil(epoch))
            },
        )
    }
}
