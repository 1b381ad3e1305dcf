package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Colors of [SimpleLock]: the entered dots and the empty ones. */
data class SimpleLockColors internal constructor(
    val filledColor: Color,
    val outlinedColor: Color,
)
