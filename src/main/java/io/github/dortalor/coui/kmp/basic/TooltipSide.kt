package io.github.dortalor.coui.kmp.basic

/**
 * The side of the anchor a tooltip is actually placed on, after Start and End are resolved
 * against the layout direction.
 */
enum class TooltipSide {
    Above,
    Below,
    Left,
    Right,
}
