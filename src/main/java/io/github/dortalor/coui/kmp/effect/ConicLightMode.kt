package io.github.dortalor.coui.kmp.effect

/** What a [ConicLightState] shows: nothing, the playing sweep, or the light under a drag. */
enum class ConicLightMode {
    Off, Playing, Dragging
}
