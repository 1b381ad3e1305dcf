package io.github.dortalor.coui.kmp.basic

import io.github.dortalor.coui.kmp.basic.SliderDefaults.SliderHapticEffect
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import kotlin.math.roundToInt

/**
 * Emits seek-bar haptics based on the rounded progress value.
 *
 * Haptics are emitted only when the rounded progress changes, so the event direction
 * follows the underlying numeric value instead of raw finger movement.
 */
internal class SeekBarFeedbackState {
    /**
     * This sentinel makes the first perform without reset always treat progress as changed.
     */
    private var lastProgress = Int.MIN_VALUE

    fun reset(fraction: Float, sections: Int) {
        lastProgress = fraction.progressOf(sections)
    }

    fun perform(
        fraction: Float,
        sections: Int,
        dragging: Boolean,
        effect: SliderHapticEffect,
        haptic: (CouiHapticEffect) -> Unit,
    ) {
        // With no effect, lastProgress is left untouched.
        if (effect == SliderHapticEffect.None) return
        // Zero or negative sections mean a continuous bar measured at SeekBarFeedbackResolution
        // steps.
        val resolution = if (sections > 0) sections else SeekBarFeedbackResolution
        val progress = fraction.progressOf(sections)
        if (progress == lastProgress) return
        lastProgress = progress

        // Edges fire even when the effect is not Step.
        if (progress == 0 || progress == resolution) {
            haptic(CouiHapticEffect.EdgeShort)
            return
        }
        if (effect != SliderHapticEffect.Step) return
        if (sections > 0) {
            haptic(CouiHapticEffect.Strength)
        } else if (dragging) {
            haptic(CouiHapticEffect.SteppingShort)
        }
    }

    private fun Float.progressOf(sections: Int): Int {
        val resolution = if (sections <= 0) SeekBarFeedbackResolution else sections
        return (coerceIn(0f, 1f) * resolution).roundToInt()
    }
}
