package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable

/**
 * Where the floating navigation bar's measure pass wants the menu capsule ([menuLeft],
 * [menuWidth]) and the expansion slot ([slotLeft]) for the given [availableWidth], and whether the
 * expansion is shown. Compared by value, so an unchanged measure pass publishes nothing new.
 */
@Immutable
data class FloatingNavigationBarTargets(
    val availableWidth: Int,
    val menuLeft: Float,
    val menuWidth: Float,
    val slotLeft: Float,
    val expansionActive: Boolean,
)
