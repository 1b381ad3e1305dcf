/*
 * The callback chooses between the composer and the fixed chain on each call, so the view's haptic
 * setting is read when the effect plays, not when the callback is remembered.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

/**
 * 带强度的 Android 触觉反馈。
 *
 * 可创建 [ScaledHapticComposer] 且视图启用了触觉反馈时按强度播放；
 * 否则沿用 [rememberCouiHaptic] 的常量链并忽略 scale。
 */
@Composable
fun rememberCouiScaledHaptic(): (CouiHapticEffect, Float) -> Unit {
    val view = LocalView.current
    val baseHaptic = rememberCouiHaptic()
    return remember(view, baseHaptic) {
        // Built once per remembered callback, and it may be null.
        val composer = ScaledHapticComposer.create(view.context)
        return@remember { effect, scale ->
            if (composer != null && view.isHapticFeedbackEnabled) {
                composer.play(effect, scale)
            } else {
                baseHaptic(effect)
            }
        }
    }
}
