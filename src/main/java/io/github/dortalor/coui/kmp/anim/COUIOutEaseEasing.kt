package io.github.dortalor.coui.kmp.anim

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

/**
 * The COUI curve for content going out: a gentle start that keeps accelerating.
 */
val COUIOutEaseEasing: Easing = CubicBezierEasing(0.3f, 0f, 1f, 1f)
