package io.github.dortalor.coui.kmp.utils

import androidx.compose.foundation.interaction.Interaction

/**
 * A touch on a component, emitted by [couiTouchFeedback] when a pointer goes down even if a child
 * consumed it, and ended when the pointer lifts or a scroll takes the gesture over.
 */
interface COUITouchInteraction : Interaction {
    /** A touch has started. */
    class Enter : COUITouchInteraction

    /** The touch started by [enter] has ended. */
    class Exit(val enter: Enter) : COUITouchInteraction
}

/**
 * The selected state of a component, emitted by [SelectedInteractionEffect]; the indication shows
 * its focus layer while a [Select] is not yet matched by an [Unselect].
 */
interface COUISelectInteraction : Interaction {
    /** The component became selected. */
    class Select : COUISelectInteraction

    /** The selection started by [select] has ended. */
    class Unselect(val select: Select) : COUISelectInteraction
}

/**
 * A selection shown as a touch: the indication snaps its press layer on at [Enter] and clears it
 * at [Exit], unless a press, touch or hold-down is still active.
 */
interface COUITouchSelectInteraction : Interaction {
    /** The touch-style selection has started. */
    class Enter : COUITouchSelectInteraction

    /** The touch-style selection started by [enter] has ended. */
    class Exit(val enter: Enter) : COUITouchSelectInteraction
}
