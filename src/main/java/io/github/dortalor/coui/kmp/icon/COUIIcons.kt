package io.github.dortalor.coui.kmp.icon

/**
 * Receiver of the library's icons: each icon file adds an ImageVector property to this object,
 * and the basic ones to [Basic].
 */
object COUIIcons {
    object Basic
}
