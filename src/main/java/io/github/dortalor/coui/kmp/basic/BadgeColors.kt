package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Colors of [Badge]; see [BadgeDefaults.badgeColors]. */
data class BadgeColors internal constructor(
    val containerColor: Color,
    val contentColor: Color,
    val strokeColor: Color,
)
