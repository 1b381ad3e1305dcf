package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors of an [AlphabetIndexBar]: the key labels, the selected key, the dots that stand for
 * hidden keys, and the selection bubble with its content.
 */
@Immutable
data class AlphabetIndexBarColors(
    val keyColor: Color,
    val selectedKeyColor: Color,
    val dotColor: Color,
    val bubbleColor: Color,
    val bubbleContentColor: Color,
)
