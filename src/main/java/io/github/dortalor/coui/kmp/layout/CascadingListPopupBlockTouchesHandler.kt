/*
 * Suspends on every pointer event in the Initial pass, in an endless loop, without reading or
 * consuming it. The loop ends only when Compose cancels the pointer-input coroutine.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 用于阻挡触摸事件的处理器。
 * 在 Initial 阶段接收所有指针事件。
 */
private object CascadingListPopupBlockTouchesHandler: PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                // 这个处理器的任务就是接收所有事件，并什么都不做，就像一堵墙。
                awaitPointerEvent(pass = PointerEventPass.Initial)
            }
        }
    }
}
