package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Offset

/** Receives the presses that a cascading popup's main list relays to its sub panel, in window coordinates. */
interface PopupRelayTarget {
    fun down(windowPosition: Offset, uptimeMillis: Long)
    fun move(windowPosition: Offset, uptimeMillis: Long)
    fun up(windowPosition: Offset, uptimeMillis: Long)
    fun cancel()
}

/**
 * Links the main and sub lists of a cascading popup, so that one press can slide from the main
 * list into the sub panel.
 */
class PopupGestureRelay {
    var mainHost: PopupListGestureHost? = null
    var subHost: PopupListGestureHost? = null
    var subPanel: PopupRelayTarget? = null

    /** Whether the sub panel is open, and whether it takes presses yet. */
    var subEntered = false
    var subInteractive = true

    /** The main list's press progress, handed to the sub list's row that takes over the press. */
    var transferredPress = 1f

    fun attach(panel: PopupRelayTarget) {
        subPanel = panel
    }

    fun detach(panel: PopupRelayTarget) {
        if (subPanel === panel) subPanel = null
    }
}
