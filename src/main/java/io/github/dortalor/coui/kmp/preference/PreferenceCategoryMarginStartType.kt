package io.github.dortalor.coui.kmp.preference

/** Start margin of a preference category title, from which its default inside margin follows. */
enum class PreferenceCategoryMarginStartType {
    Large,
    Small,
}
