package io.github.dortalor.coui.kmp.basic

/** Where a determinate [CircularProgressIndicator] stands, which sets its track and shadow. */
enum class CircularProgressType {
    Default,

    /** Keeps the track hue of the theme at a fixed alpha. */
    FollowTheme,

    /** Over an image: draws a shadow under the ring and can show the pause state. */
    OnImage,
}
