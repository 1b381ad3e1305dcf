package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Colors of [IntentSlider]: track, played and buffered progress, thumb and its shadow, and the cone light. */
data class IntentSliderColors internal constructor(
    val backgroundColor: Color,
    val progressColor: Color,
    val secondaryProgressColor: Color,
    val thumbColor: Color,
    val thumbShadowColor: Color,
    val conicLightColor: Color,
)
