package io.github.dortalor.coui.kmp.theme

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * 可选的关闭回调，默认为 null。
 */
val LocalDismissState = staticCompositionLocalOf<(() -> Unit)?> { null }
