package io.github.dortalor.coui.kmp.anim

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

/**
 * The COUI curve for content coming in: full speed at once, then a long deceleration.
 */
val COUIInEaseEasing: Easing = CubicBezierEasing(0f, 0f, 0.1f, 1f)
