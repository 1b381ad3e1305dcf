package io.github.dortalor.coui.kmp.basic

/**
 * How the side navigation drawer sits beside the content: [Docked] pushes the content aside and
 * stays open, [Overlay] slides over the content behind a mask.
 */
enum class SideNavigationBarMode {
    Docked,
    Overlay,
}
