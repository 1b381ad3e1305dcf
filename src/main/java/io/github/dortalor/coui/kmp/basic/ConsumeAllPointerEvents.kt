/*
 * Consumes every pointer change at the Initial pass, so handlers in later passes see them already
 * consumed.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * 消费所有 pointer 事件，阻止底层组件接收输入。
 */
internal suspend fun AwaitPointerEventScope.consumeAllPointerEvents() {
    // This loop never exits by itself and ends only when the coroutine is cancelled.
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        event.changes.forEach { it.consume() }
    }
}
