package io.github.dortalor.coui.kmp.basic

/**
 * Timing constants for text crossfade animation in two text buttons.
 */
internal object TwoTextButtonDefaults {
    val TextFadeStartProgress = 0.5f
    val TextFadeEndProgress = 0.85f
    /**
     * Must equal TextFadeEndProgress minus TextFadeStartProgress. At progress 0.675, outgoing
     * alpha is 0.5.
     */
    val TextFadeRange = 0.35f

    /** Alpha for the outgoing (previous) text. */
    fun outgoingTextAlpha(progress: Float): Float = if (progress > TextFadeStartProgress) {
        ((TextFadeEndProgress - progress) / TextFadeRange).coerceIn(0f, 1f)
    } else 1f

    /** Alpha for the incoming (current) text. */
    fun incomingTextAlpha(progress: Float): Float = ((progress - TextFadeStartProgress) / (1f - TextFadeStartProgress)).coerceIn(0f, 1f)
}
