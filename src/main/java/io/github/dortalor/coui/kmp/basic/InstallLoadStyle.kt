package io.github.dortalor.coui.kmp.basic

/** The look of [InstallLoadProgress]: a small or large capsule button, or a circle. */
enum class InstallLoadStyle {
    Small,
    Large,
    Circle,
}
