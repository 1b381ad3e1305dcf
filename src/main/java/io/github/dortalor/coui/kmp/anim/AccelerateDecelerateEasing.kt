package io.github.dortalor.coui.kmp.anim

import androidx.compose.animation.core.Easing
import kotlin.math.PI
import kotlin.math.cos

/**
 * Starts and ends slowly and is fastest in the middle: (cos((fraction + 1)π) + 1) / 2.
 */
val ACCELERATE_DECELERATE_EASING: Easing = Easing { fraction ->
    (cos((fraction + 1) * PI) / 2.0 + 0.5).toFloat()
}
