package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** 对勾的 pop 动画。 */
internal suspend fun Animatable<Float, AnimationVector1D>.runCheckMarkPop() =
    checkboxPop(this, CouiCheckboxEasing, CouiCheckboxEasing)
