package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Colors of a swipe action button; see [SwipeActionItemDefaults.swipeActionItemColors]. */
data class SwipeActionItemColors internal constructor(
    val containerColor: Color,
    val contentColor: Color,
)
