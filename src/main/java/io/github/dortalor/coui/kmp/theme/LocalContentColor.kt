package io.github.dortalor.coui.kmp.theme

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The colour that containers such as Surface and Button hand to their content.
 */
val LocalContentColor = compositionLocalOf { Color.Black }
