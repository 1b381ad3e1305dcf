package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.withFrameNanos
import kotlin.jvm.internal.Ref
import io.github.dortalor.coui.kmp.anim.COUIMoveEaseEasing

internal suspend fun foldTogglePressUpAnimation(
    pressStart: Ref.LongRef,
    scale: Animatable<Float, AnimationVector1D>,
    pressFrom: Ref.FloatRef
) {
    // Long.MIN_VALUE + 1 marks a press whose first frame has not been seen yet
    val releaseStart = if (pressStart.element != Long.MIN_VALUE + 1) {
        // Measuring from the press start means a quick release still plays the press curve up to
        // 160 ms after the press began.
        pressStart.element
    } else {
        withFrameNanos { it }
    }
    // Long.MIN_VALUE means no press is in progress, so the press phase is skipped
    if (releaseStart != Long.MIN_VALUE) {
        while (true) {
            val now = withFrameNanos { it }
            val elapsed = (now - releaseStart) / 1_000_000f
            // Checked before the snap, so no frame past 160 ms is drawn with the press curve.
            if (elapsed >= 160f) break
            scale.snapTo(searchHistoryTogglePressScale(pressFrom.element, elapsed))
        }
    }
    // Reset before the spring back, so a repeated release skips the press phase.
    pressStart.element = Long.MIN_VALUE
    scale.animateTo(
        1f,
        tween(340, easing = COUIMoveEaseEasing)
    )
}
