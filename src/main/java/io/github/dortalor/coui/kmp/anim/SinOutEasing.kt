package io.github.dortalor.coui.kmp.anim

import androidx.compose.animation.core.Easing
import kotlin.math.PI
import kotlin.math.sin

/**
 * Sine Out easing.
 */
val SinOutEasing: Easing = Easing { fraction ->
    sin((fraction * PI / 2).toFloat())
}

/**
 * The same curve under the name that the popup utilities use.
 */
@get:JvmName("sinOutEasingAlias")
val sinOutEasing: Easing get() = SinOutEasing
