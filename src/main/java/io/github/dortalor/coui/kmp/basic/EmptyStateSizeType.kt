package io.github.dortalor.coui.kmp.basic

/** Size class of [EmptyState]; [Auto] is resolved from the space it gets. */
enum class EmptyStateSizeType {
    Auto,
    Small,
    Medium,
    Large,
}
