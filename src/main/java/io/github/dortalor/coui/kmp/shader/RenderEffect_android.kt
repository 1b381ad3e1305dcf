package io.github.dortalor.coui.kmp.shader

/**
 * Android reports support unconditionally; no platform version is checked here.
 */
internal fun isRenderEffectSupported(): Boolean = true
