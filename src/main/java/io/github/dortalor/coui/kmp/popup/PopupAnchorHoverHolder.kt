/*
 * Emits hover enter events into an interaction source and keeps each one, so it can later send a
 * matching exit for it. The suspending release waits on each emit, while releaseNow uses tryEmit
 * and so does not suspend.
 */
package io.github.dortalor.coui.kmp.popup

import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource

/**
 * Keeps track of the hover interactions it emitted, so they can later be ended with matching exit events.
 */
internal class PopupAnchorHoverHolder {
    private val enters = mutableListOf<HoverInteraction.Enter>()

    val isHolding: Boolean get() = enters.isNotEmpty()

    fun owns(enter: HoverInteraction.Enter): Boolean = enters.any { it === enter }

    suspend fun enter(source: MutableInteractionSource) {
        val next = HoverInteraction.Enter()
        enters += next
        source.emit(next)
    }

    suspend fun release(source: MutableInteractionSource) {
        // The list is copied and cleared before the suspending emits, so isHolding is false at
        // once and any enter added meanwhile is kept for a later release.
        val active = enters.toList()
        enters.clear()
        active.forEach { source.emit(HoverInteraction.Exit(it)) }
    }

    fun releaseNow(source: MutableInteractionSource) {
        enters.forEach { source.tryEmit(HoverInteraction.Exit(it)) }
        enters.clear()
    }
}
