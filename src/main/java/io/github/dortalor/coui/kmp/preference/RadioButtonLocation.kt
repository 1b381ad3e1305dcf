package io.github.dortalor.coui.kmp.preference

/**
 * Side of a [RadioButtonPreference] row that shows its radio button: before the title ([Start]) or after the end actions
 * ([End]).
 */
enum class RadioButtonLocation {
    Start, End
}
