package io.github.dortalor.coui.kmp.preference

/**
 * Side of a [CheckboxPreference] row that shows its checkbox: before the title ([Start]) or after the end actions
 * ([End]).
 */
enum class CheckboxLocation {
    Start, End
}
