package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange

/**
 * 等待 pointer up 或 cancel，返回抬起的 [PointerInputChange]。
 */
private suspend fun AwaitPointerEventScope.awaitUpOrCancel(
    pass: PointerEventPass,
): PointerInputChange? = waitForUpOrCancellation(pass)
