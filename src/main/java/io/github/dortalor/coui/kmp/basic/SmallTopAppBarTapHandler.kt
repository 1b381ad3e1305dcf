/*
 * Holds a single stateless tap handler for the small top app bar, stored in a top-level value so
 * every caller reuses it.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * 小型顶部栏的点击事件处理器，用于防止点击穿透。
 * 添加一个空的点击检测器，虽然不执行任何操作，但可以阻止点击事件传递到底层组件
 */
internal val SmallTopAppBarTapHandler: PointerInputEventHandler = PointerInputEventHandler {
    // Only onTap is passed, so double-tap, long-press and press callbacks are not handled.
    detectTapGestures(onTap = {
        // 空实现，防止穿透
    })
}
