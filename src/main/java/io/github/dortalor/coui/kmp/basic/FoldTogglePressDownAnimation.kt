/*
 * Snaps scale each frame to searchHistoryTogglePressScale of the starting value and the elapsed
 * milliseconds, for 200 ms. It also stores the first frame time so a release can continue the same
 * timeline.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.withFrameNanos
import kotlin.jvm.internal.Ref

internal suspend fun foldTogglePressDownAnimation(
    pressStart: Ref.LongRef,
    scale: Animatable<Float, AnimationVector1D>,
    pressFrom: Ref.FloatRef
) {
    val start = withFrameNanos { it }
    pressStart.element = start
    while (true) {
        val now = withFrameNanos { it }
        // Converts nanoseconds to milliseconds, so 16_000_000 ns gives 16 ms.
        val elapsed = (now - start) / 1_000_000f
        scale.snapTo(searchHistoryTogglePressScale(pressFrom.element, elapsed))
        if (elapsed >= 200f) break
    }
}
