package io.github.dortalor.coui.kmp.basic

/** The playback that an [IntentSlider] follows, which sets its loading and cone-light visuals. */
enum class IntentSliderPlaybackState {
    Idle,
    LoadingInitial,
    Playing,
    LoadingBuffering,
    Paused,
}
