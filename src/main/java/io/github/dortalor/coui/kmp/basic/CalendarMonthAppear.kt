/*
 * Fades the day cells in by animating an alpha value from 0 to 1.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * 日格子渐显（透明度 0 → 1，`280ms`）。
 */
private suspend fun calendarMonthAppear(appear: Animatable<Float, AnimationVector1D>) {
    // Snapping first restarts from invisible, even mid-animation.
    appear.snapTo(0f)
    appear.animateTo(1f, tween(durationMillis = 280, easing = CalendarPageEasing))
}
