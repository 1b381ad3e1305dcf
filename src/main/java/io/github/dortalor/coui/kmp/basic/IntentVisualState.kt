package io.github.dortalor.coui.kmp.basic

/** What an [IntentSlider] draws over its track, resolved from playback, drag and hold. */
internal enum class IntentVisualState {
    Static,
    LoadingFull,
    LoadingPartial,
    PlayingConeLight,
    DraggingConeLight,
}
