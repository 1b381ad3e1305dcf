/*
 * Builds a Compose spring from a damping ratio and a response period, using (2π/response)² as
 * stiffness.
 */
package io.github.dortalor.coui.kmp.anim

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import kotlin.math.PI

public fun <T> folmeSpring(
    damping: Float,
    response: Float,
    visibilityThreshold: T? = null
): SpringSpec<T> {
    // Response 0.5 gives 2π/0.5 ≈ 12.57, so stiffness ≈ 158.
    val stiffness = ((2 * PI / response).let { it * it }).toFloat()
    return spring(dampingRatio = damping, stiffness = stiffness, visibilityThreshold = visibilityThreshold)
}
