package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * 横条升起的 pop 动画。
 *
 * 使用 [CouiCheckboxBarRiseEasing] 与 [CouiCheckboxEasing]。
 */
internal suspend fun Animatable<Float, AnimationVector1D>.runCheckBarRisePop() =
    checkboxPop(this, CouiCheckboxBarRiseEasing, CouiCheckboxEasing)
