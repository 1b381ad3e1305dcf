package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Colors of [LockPatternView]: the dots, the path on success and on error, and the most the outer circle shows. */
data class LockPatternViewColors internal constructor(
    val dotColor: Color,
    val successColor: Color,
    val errorColor: Color,
    val outerCircleMaxAlpha: Float,
)
