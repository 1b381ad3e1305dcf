package io.github.dortalor.coui.kmp.anim

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

/**
 * The standard COUI ease, symmetric in and out.
 */
val COUIEaseEasing: Easing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)
