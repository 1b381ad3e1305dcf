package io.github.dortalor.coui.kmp.basic

/** The result [CompleteState] shows: nothing, a tick, a cross, or the waiting clock. */
enum class CompleteStateType {
    None,
    Success,
    Failed,
    Waiting,
}
