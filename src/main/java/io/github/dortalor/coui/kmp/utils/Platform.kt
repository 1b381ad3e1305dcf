package io.github.dortalor.coui.kmp.utils

/** The platforms the components tell apart. */
enum class Platform {
    Android,
    IOS,
}

/** The platform this build runs on. */
fun platform(): Platform = Platform.Android

/**
 * Whether the platform moves focus away from a text field that was just made focusable; on Android
 * it does not, so a collapsed search field may stay focusable.
 */
internal val hasFocusReassignBug: Boolean = false
