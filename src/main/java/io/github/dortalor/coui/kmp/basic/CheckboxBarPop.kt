package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** 横条的 pop 动画。 */
internal suspend fun Animatable<Float, AnimationVector1D>.runCheckBarPop() =
    checkboxPop(this, CouiCheckboxEasing, CouiCheckboxEasing)
