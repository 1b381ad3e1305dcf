package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Defaults used by the loading button.
 */
object LoadingButtonDefaults {
    /** Radius of each loading dot. */
    val DotRadius: Dp = 1f.dp

    /** Spacing between adjacent loading dots. */
    val DotSpacing: Dp = 2f.dp
}
