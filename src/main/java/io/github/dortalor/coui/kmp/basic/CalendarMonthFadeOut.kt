/*
 * Fades a month's day cells out, tweening alpha from 1 to 0.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * 整月日格子透明度 1 → 0（`150ms`）。
 */
private suspend fun calendarMonthFadeOut(fade: Animatable<Float, AnimationVector1D>) {
    // Snapping first starts from fully opaque, whatever the current value.
    fade.snapTo(1f)
    fade.animateTo(0f, tween(durationMillis = 150, easing = CalendarFadeOutEasing))
}
