package io.github.dortalor.coui.kmp.basic

/** How [LockPatternView] shows the pattern in its state. */
enum class LockPatternDisplayMode {
    /** The pattern as drawn, in the success color. */
    Correct,

    /** Replays the pattern cell by cell, over and over. */
    Animate,

    /** The pattern in the error color. */
    Wrong,

    /** Every dot in the error color, after a fingerprint that did not match. */
    FingerprintNoMatch,
}
