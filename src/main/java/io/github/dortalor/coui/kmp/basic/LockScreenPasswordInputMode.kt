package io.github.dortalor.coui.kmp.basic

/** Where [LockScreenPasswordInput] stands: on a settings page, or over the lock screen's wallpaper. */
enum class LockScreenPasswordInputMode {
    Setting,
    Desktop,
}
