/*
 * Times a long press for one gesture: when the pointer lands on an enabled row that has a
 * long-click action, a 650 ms timer starts, and leaving that row cancels it and rearms on whatever
 * row is now under the pointer. On expiry it asks the host to perform the long press and calls
 * performHaptic only if the host accepted.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 指针在同一个可长按的 enabled 行上停留 650ms 后触发长按并补触觉反馈；
 * 移到别处只重新计时。触发后不再响应 update。
 */
internal class PopupLongPressTracker(
    private val host: PopupListGestureHost,
    private val scope: CoroutineScope,
    private val performHaptic: () -> Unit,
) {
    private var target: PopupListItemHandle? = null
    private var job: Job? = null
    var triggered = false
        private set

    fun update(position: Offset) {
        if (triggered || target?.contains(position.x, position.y) == true) return
        stop()
        val row = host.rowAt(position.x, position.y) ?: return
        if (!row.enabled || row.onLongClick == null) return
        target = row
        job = scope.launch {
            delay(650)
            // Cleared before asking the host, so a declined press lets the next update rearm.
            job = null
            target = null
            if (host.onLongPress(row, scope)) {
                triggered = true
                performHaptic()
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
        target = null
    }
}
