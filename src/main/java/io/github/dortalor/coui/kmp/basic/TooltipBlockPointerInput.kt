/*
 * A pointer handler that consumes all input reaching its node while it runs.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 阻塞指针输入的 pointer handler。
 */
private object TooltipBlockPointerInput : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // This stays in a single event scope, because consumeAllPointerEvents never returns.
        awaitPointerEventScope { consumeAllPointerEvents() }
    }
}
