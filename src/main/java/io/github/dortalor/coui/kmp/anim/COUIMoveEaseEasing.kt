package io.github.dortalor.coui.kmp.anim

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

/**
 * The COUI move curve: a quick start that settles slowly.
 */
val COUIMoveEaseEasing: Easing = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)
