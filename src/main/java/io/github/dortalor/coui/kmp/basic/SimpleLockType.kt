package io.github.dortalor.coui.kmp.basic

/** How many dots [SimpleLock] shows: a four- or a six-digit code. */
enum class SimpleLockType(val count: Int) {
    Four(4),
    Six(6),
}
