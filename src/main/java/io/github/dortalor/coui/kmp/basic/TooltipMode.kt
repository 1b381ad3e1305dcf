package io.github.dortalor.coui.kmp.basic

/**
 * [Tooltips] is the short accent-coloured hint; [Info] is the wider explanation bubble.
 */
enum class TooltipMode {
    Tooltips,
    Info,
}
