package io.github.dortalor.coui.kmp.basic

/** What a determinate [CircularProgressIndicator] shows over its ring. */
enum class CircularProgressState {
    Normal,

    /** Shows the pause icon in place of the ring (only for [CircularProgressType.OnImage]). */
    Paused,

    /** Shrinks the ring into the error mark. */
    Error,
}
