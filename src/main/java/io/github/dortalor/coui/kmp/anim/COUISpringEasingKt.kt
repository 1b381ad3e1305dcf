package io.github.dortalor.coui.kmp.anim

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring

/**
 * 创建 `SpringSpec`。
 *
 * @param response 决定弹簧速度的时间常数，单位秒。越小越快。
 * @param bounce 弹性系数，基于 `[0, 1]`。
 * @return 对应弹性的 `SpringSpec`。
 */
public fun <T> couiSpring(
    response: Float,
    bounce: Float = 0f,
    visibilityThreshold: T? = null
): SpringSpec<T> {
    // response = 2pi / sqrt(stiffness)
    val stiffness = (6.2831855f / (if (response == 0f) 1f else response)).let { it * it }
    // The damping ratio is 1 − bounce, floored at 0. A bounce of 0.3 gives 0.7, and a bounce above
    // 1 gives an undamped spring.
    return spring(
        dampingRatio = (1f - bounce).coerceAtLeast(0f),
        stiffness = stiffness,
        visibilityThreshold = visibilityThreshold
    )
}
