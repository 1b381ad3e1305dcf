package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring

/** The spring a tooltip fades in and out with; it does not overshoot, so alpha stays in 0..1. */
internal val TooltipAlphaSpring: SpringSpec<Float> =
    spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMediumLow)
