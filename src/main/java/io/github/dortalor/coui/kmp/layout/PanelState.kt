package io.github.dortalor.coui.kmp.layout

/** Rest states of a bottom sheet panel, as held in [BottomSheetPanelState.restState]. */
internal object PanelState {
    const val hidden = 0
    const val expanded = 1
    const val halfExpanded = 2
    const val collapsed = 3
}
