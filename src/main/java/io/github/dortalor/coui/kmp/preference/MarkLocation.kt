package io.github.dortalor.coui.kmp.preference

/**
 * Side of a [MarkPreference] row that shows its mark: before the title ([Start]) or after the end actions
 * ([End]).
 */
enum class MarkLocation {
    Start, End
}
