package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.Dp

/**
 * The measured cell of one [RollingNumber] glyph: every digit takes [digitWidth], the minus sign
 * [signWidth], and all share [height].
 */
internal data class RollingCellSize(
    val digitWidth: Dp,
    val signWidth: Dp,
    val height: Dp,
)
