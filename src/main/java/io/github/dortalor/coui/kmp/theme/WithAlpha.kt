package io.github.dortalor.coui.kmp.theme

import androidx.compose.ui.graphics.Color

/**
 * The colour with its alpha replaced by alpha / 255, so 0x8A gives about 54%.
 */
fun withAlpha(color: Color, alpha: Int): Color = color.copy(alpha = alpha / 255f)

@JvmName("withAlphaOf")
fun Color.withAlpha(alpha: Int): Color = withAlpha(this, alpha)
