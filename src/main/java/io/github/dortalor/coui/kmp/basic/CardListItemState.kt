package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.animate
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.github.dortalor.coui.kmp.utils.COUITouchInteraction
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Per-card-list-item runtime state.
 *
 * @property selected Whether this item is selected; cleared once the item is fully detached.
 *
 * @property position This card's position among its siblings; see [CardListPosition].
 *
 * @property pressHide 0→1 factor for hiding the dividers while this card is pressed
 * (see [hideDividersWhilePressed]).
 *
 * @property attached Reference count of this item's attachments; see [isAttached].
 */
class CardListItemState {
    var selected by mutableStateOf(false)
    var position by mutableStateOf(CardListPosition.None)
    var dividerStart by mutableIntStateOf(-1)
    var dividerSuppressed by mutableStateOf(false)
    
    var pressHide by mutableFloatStateOf(0f)
        internal set

    internal var pressHideVelocity: Float = 0f

    private var attached by mutableIntStateOf(0)
    val isAttached: Boolean get() = attached > 0

    fun attach() {
        attached += 1
    }

    fun detach() {
        // An extra detach clamps the count at 0 instead of going negative, so one later attach
        // marks the item attached again.
        attached -= 1
        if (attached <= 0) {
            attached = 0
            // No attachments left: clear the selection as well.
            selected = false
        }
    }

    /**
     * While any press or touch on this card is in progress, animates [pressHide] towards 1 with
     * [DividerPressHideSpring], and back to 0 once every press and touch has ended.
     *
     * Tracks each in-flight [PressInteraction.Press] and [COUITouchInteraction.Enter] (rather than
     * just flipping true/false on the first one) so that ending one of several simultaneous presses
     * doesn't bring the dividers back while another is still active.
     *
     * Resets [pressHide] and its velocity when collection stops.
     */
    suspend fun hideDividersWhilePressed(interactionSource: InteractionSource) {
        try {
            coroutineScope {
                val activePresses = mutableListOf<PressInteraction.Press>()
                val activeTouches = mutableListOf<COUITouchInteraction.Enter>()
                
                var currentAnimationJob: Job? = null
                
                interactionSource.interactions.collect { interaction ->
                    when (interaction) {
                        is PressInteraction.Press -> activePresses.add(interaction)
                        is PressInteraction.Release -> activePresses.remove(interaction.press)
                        is PressInteraction.Cancel -> activePresses.remove(interaction.press)
                        is COUITouchInteraction.Enter -> activeTouches.add(interaction)
                        is COUITouchInteraction.Exit -> activeTouches.remove(interaction.enter)
                        else -> return@collect
                    }
                    
                    val active = activePresses.isNotEmpty() || activeTouches.isNotEmpty()
                    val target = if (active) 1f else 0f
                    
                    // Only one animation writes pressHide at a time. A cancelled animation skips
                    // the velocity reset below, so its last velocity carries into the next one.
                    currentAnimationJob?.cancel()
                    currentAnimationJob = launch {
                        val from = pressHide
                        // Starting from the current value and velocity keeps the motion continuous
                        // when a press ends mid-spring.
                        val startVel = pressHideVelocity
                        animate(
                            initialValue = from,
                            targetValue = target,
                            initialVelocity = startVel,
                            animationSpec = DividerPressHideSpring
                        ) { value, velocity ->
                            pressHide = value.coerceIn(0f, 1f)
                            pressHideVelocity = velocity
                        }
                        // Runs only after the target is reached, so a later start does not inherit
                        // stale velocity.
                        pressHideVelocity = 0f
                    }
                }
            }
        } finally {
            // Also runs on cancellation, so the dividers are never left hidden once collection
            // stops.
            pressHide = 0f
            pressHideVelocity = 0f
        }
    }
}
