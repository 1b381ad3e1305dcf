package io.github.dortalor.coui.kmp.effect

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Material 效果开关。
 *
 * 默认启用。
 */
val LocalCOUIMaterialEffectEnabled = staticCompositionLocalOf { true }
