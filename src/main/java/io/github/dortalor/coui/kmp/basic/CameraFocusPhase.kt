package io.github.dortalor.coui.kmp.basic

/**
 * The animation phase a [CameraFocusIndicatorState] is in; [CameraFocusIndicatorState.runPhase]
 * plays the animation of each commanded phase.
 */
internal enum class CameraFocusPhase {
    /** Nothing is shown. */
    Hidden,

    /** Scaling and fading in at a new focus point. */
    Appear,

    /** Fully shown and idle. */
    Shown,

    /** Faded to the dimmed alpha after idling. */
    Dimmed,

    /** Brought back to full alpha by an interaction. */
    Restore,

    /** Fading out before it is hidden. */
    FadeOut,
}
