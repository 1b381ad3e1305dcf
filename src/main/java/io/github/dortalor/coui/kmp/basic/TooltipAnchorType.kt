package io.github.dortalor.coui.kmp.basic

/**
 * The kind of container an anchor sits in; it picks the anchor spacing of a tooltip.
 */
enum class TooltipAnchorType {
    Normal,
    Toolbar,
    Navigation,
}
