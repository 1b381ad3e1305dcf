package io.github.dortalor.coui.kmp.basic

/**
 * The bubble's content kind: [Default] holds text, [Image] holds a picture with its caption.
 */
enum class TooltipStyle {
    Default,
    Image,
}
