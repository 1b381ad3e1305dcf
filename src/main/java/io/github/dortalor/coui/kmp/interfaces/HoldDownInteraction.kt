package io.github.dortalor.coui.kmp.interfaces

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * A hold-down that the caller forces on a component, apart from real presses; indications draw it
 * like a press.
 */
interface HoldDownInteraction : Interaction {
    /** The component is held down. */
    class HoldDown : HoldDownInteraction

    /** The hold-down started by [holdDown] has ended. */
    class Release(val holdDown: HoldDown) : HoldDownInteraction
}

private class HoldDownHolder {
    var holdDown: HoldDownInteraction.HoldDown? = null
}

/**
 * Emits a [HoldDownInteraction.HoldDown] into [interactionSource] when [holdDown] turns true and its
 * [HoldDownInteraction.Release] when it turns false, the source changes or this leaves the
 * composition.
 */
@Composable
fun HoldDownObserver(holdDown: Boolean, interactionSource: MutableInteractionSource) {
    // Keyed on the source, so a new source starts with no pending HoldDown.
    val holder = remember(interactionSource) { HoldDownHolder() }
    LaunchedEffect(holdDown, interactionSource) {
        val current = holder.holdDown
        // Emits only on a change of state, so recomposing with the same value emits nothing.
        if (holdDown && current == null) {
            HoldDownInteraction.HoldDown().also {
                holder.holdDown = it
                interactionSource.emit(it)
            }
        } else if (!holdDown && current != null) {
            holder.holdDown = null
            interactionSource.emit(HoldDownInteraction.Release(current))
        }
    }
    DisposableEffect(interactionSource) {
        // onDispose cannot suspend, hence tryEmit.
        onDispose {
            holder.holdDown?.let { current ->
                holder.holdDown = null
                interactionSource.tryEmit(HoldDownInteraction.Release(current))
            }
        }
    }
}

/** True while some [HoldDownInteraction.HoldDown] in this source has not been released. */
@Composable
fun InteractionSource.collectIsHeldDownAsState(): State<Boolean> {
    val isHeldDown = remember { mutableStateOf(false) }
    LaunchedEffect(this) {
        val holdDowns = mutableListOf<HoldDownInteraction.HoldDown>()
        interactions.collect { interaction ->
            when (interaction) {
                is HoldDownInteraction.HoldDown -> holdDowns.add(interaction)
                is HoldDownInteraction.Release -> holdDowns.remove(interaction.holdDown)
            }
            isHeldDown.value = holdDowns.isNotEmpty()
        }
    }
    return isHeldDown
}
