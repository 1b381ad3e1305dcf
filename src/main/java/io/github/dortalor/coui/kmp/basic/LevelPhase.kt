package io.github.dortalor.coui.kmp.basic

/**
 * One sample of the posture a [CameraLevelState] shows the overlay for. A data class, so the
 * visibility cycle only restarts when one of the three flags changes.
 */
internal data class LevelPhase(
    val topDown: Boolean,
    val level: Boolean,
    val inRange: Boolean,
)
