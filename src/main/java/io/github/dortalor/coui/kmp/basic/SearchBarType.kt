package io.github.dortalor.coui.kmp.basic

/**
 * [Instant] searches as the user types and animates the input out of the capsule when expanding;
 * [NonInstant] keeps the input in place and shows the end action inside it while expanded.
 */
enum class SearchBarType {
    Instant,
    NonInstant,
}
