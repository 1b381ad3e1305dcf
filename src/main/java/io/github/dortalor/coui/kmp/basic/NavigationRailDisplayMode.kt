package io.github.dortalor.coui.kmp.basic

/**
 * What a navigation rail item shows: icon and label, the icon alone, the icon with the label only
 * on the selected item, or the label alone.
 */
enum class NavigationRailDisplayMode {
    IconAndText,
    IconOnly,
    IconWithSelectedLabel,
    TextOnly,
}
