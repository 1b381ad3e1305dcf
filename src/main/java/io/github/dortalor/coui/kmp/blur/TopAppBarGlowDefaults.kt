package io.github.dortalor.coui.kmp.blur

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Values of [TopAppBarGlow]. */
object TopAppBarGlowDefaults {
    /** Blur radius of the glow, in pixels. */
    const val blurRadiusPx: Float = 60f

    /** How far the glow reaches below the bar; the opaque fallback leaves it uncovered. */
    val extraHeight: Dp = 24.dp

    /** Scroll distance over which the glow fades in. */
    val alphaScrollThreshold: Dp = 48.dp

    /** The glow's blur is full at the top and fades out towards its bottom edge. */
    val gradient: Brush = Brush.verticalGradient(
        0f to Color.Black,
        0.7f to Color.Black,
        1f to Color.Transparent,
    )
}
