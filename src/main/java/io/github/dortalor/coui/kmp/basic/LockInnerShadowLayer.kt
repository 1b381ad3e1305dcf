package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/**
 * One white stroke of the lock-screen capsule's inner shadow, in px: the stroke of [strokeWidth]
 * along the outline, blurred by [blurRadius] and moved down by [dy].
 */
data class LockInnerShadowLayer(
    val blurRadius: Float,
    val dy: Float,
    val strokeWidth: Float,
    val color: Color,
)
