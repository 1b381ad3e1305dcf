package io.github.dortalor.coui.kmp.effect

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Material 效果离屏合成时所用底色的提供者。
 *
 * 未提供时为 null。
 */
val LocalMaterialOffscreenBase = staticCompositionLocalOf<(() -> Color)?> { null }
