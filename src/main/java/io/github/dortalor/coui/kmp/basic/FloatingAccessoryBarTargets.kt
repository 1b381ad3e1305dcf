package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable

/**
 * Where the accessory bar's measure pass wants the menu capsule ([menuLeft], [menuWidth]) and the
 * start and end accessory slots for the given [availableWidth], and whether each accessory is
 * shown. Compared by value, so an unchanged measure pass publishes nothing new.
 */
@Immutable
data class FloatingAccessoryBarTargets(
    val availableWidth: Int,
    val menuLeft: Float,
    val menuWidth: Float,
    val startLeft: Float,
    val endLeft: Float,
    val startActive: Boolean,
    val endActive: Boolean,
)

/**
 * Horizontal positions from floatingAccessoryBarPositions: the capsule's left edge, and the left
 * edges of the start slot ([barMin]) and the end slot ([barMax]).
 */
@Immutable
internal class FloatingAccessoryBarPositions(
    val barLeft: Int,
    val barMin: Int,
    val barMax: Int,
)
