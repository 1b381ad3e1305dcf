/*
 * Fixed Dp constants: a 1dp by 22dp divider, its 16dp end margin, and 16dp trailing end padding.
 */
package io.github.dortalor.coui.kmp.preference.internal

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object WithDividerDefaults {
    val DividerWidth: Dp = 1.dp
    val DividerHeight: Dp = 22.dp
    val DividerMarginEnd: Dp = 16.dp
    val TrailingPaddingEnd: Dp = 16.dp
}
