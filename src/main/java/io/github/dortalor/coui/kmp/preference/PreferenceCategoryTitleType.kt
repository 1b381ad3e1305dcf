package io.github.dortalor.coui.kmp.preference

/** Size of a preference category title: its text size, minimum height and margins. */
enum class PreferenceCategoryTitleType {
    Small,
    Medium,
    Large,
}
