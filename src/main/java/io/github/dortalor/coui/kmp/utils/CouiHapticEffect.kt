package io.github.dortalor.coui.kmp.utils

/**
 * Haptic effects played through [rememberCouiHaptic] and [rememberCouiScaledHaptic]; each one
 * maps to a chain of platform feedback constants, most specific first.
 */
enum class CouiHapticEffect {
    Switch,
    Click,
    KeyboardTouch,
    LongVibrate,
    ShortTripleVibrate,
    SteppingShort,
    Strength,
    EdgeShort,
    EdgeSqueeze,
    ScrollEdge,
}
