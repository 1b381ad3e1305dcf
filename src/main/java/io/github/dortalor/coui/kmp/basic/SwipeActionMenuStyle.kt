package io.github.dortalor.coui.kmp.basic

/** How [SwipeActionItem] draws its revealed actions: flush rectangles, or separate rounded pills. */
enum class SwipeActionMenuStyle {
    Rect,
    RoundRect,
}
