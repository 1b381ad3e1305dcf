package io.github.dortalor.coui.kmp.basic

/** Where a popup list sits: on its own, or as the main or sub panel of a cascading popup. */
enum class PopupListRole {
    Standalone, Main, Sub
}
