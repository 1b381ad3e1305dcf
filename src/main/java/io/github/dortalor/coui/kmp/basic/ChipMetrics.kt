package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.Dp

/** Icon size and the space before and after the icon, which set one chip kind apart from another. */
internal data class ChipMetrics(
    val iconSize: Dp,
    val iconStartPadding: Dp,
    val iconEndPadding: Dp,
)
