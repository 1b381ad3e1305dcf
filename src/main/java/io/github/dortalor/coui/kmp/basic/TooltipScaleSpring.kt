package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring

/** The spring a tooltip grows from and shrinks to its anchor with. */
internal val TooltipScaleSpring: SpringSpec<Float> =
    spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMediumLow)
