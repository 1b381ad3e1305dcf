package io.github.dortalor.coui.kmp.shader

/**
 * The Android actual reports support unconditionally; no platform version is checked here.
 */
internal actual fun isRenderEffectSupported(): Boolean = true
