package io.github.dortalor.coui.kmp.basic

/**
 * What a navigation bar item shows: icon and label, the icon alone, the label alone, or the icon
 * with the label only on the selected item.
 */
enum class NavigationBarDisplayMode {
    IconAndText,
    IconOnly,
    TextOnly,
    IconWithSelectedLabel,
}
