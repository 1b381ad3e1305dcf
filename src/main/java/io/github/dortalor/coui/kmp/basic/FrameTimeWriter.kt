/*
 * Frame callback that writes each frame time into a shared long state, truncated from nanoseconds
 * to milliseconds (1_999_999 ns gives 1).
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.MutableLongState

/**
 * 专门用于写入 frameTime 的对象
 * - 不捕获 Compose 环境
 */
class FrameTimeWriter(
    private val frameTime: MutableLongState
) : (Long) -> Unit {

    override fun invoke(frameTimeNanos: Long) {
        frameTime.longValue = frameTimeNanos / 1_000_000
    }
}
