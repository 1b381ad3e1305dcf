package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Colors of [TagView]; see [TagViewDefaults.tagViewColors]. */
data class TagViewColors internal constructor(
    val containerColor: Color,
    val contentColor: Color,
    val strokeColor: Color,
)
