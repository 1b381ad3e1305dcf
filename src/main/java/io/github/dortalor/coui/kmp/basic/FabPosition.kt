package io.github.dortalor.coui.kmp.basic

/**
 * Where [Scaffold] places its floating action button. [EndOverlay] sits at the end like [End], but
 * over the bottom bar instead of above it.
 */
enum class FabPosition {
    Start, Center, End, EndOverlay
}
