/*
 * Turns pointer downs into PressInteraction events without handling clicks. A delegated suspending
 * pointer node handles every gesture: it launches handlePress, which emits Press to the caller's
 * source or a node-owned one, either at once or after the delay. It then emits Release or Cancel,
 * depending on how the pointer ended. The indication is built from the factory on attach. Whenever
 * the source or factory changes, update rebuilds it, cancels the running press and restarts
 * pointer handling.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNode
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.node.invalidateSemantics
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay as delayFor
import kotlinx.coroutines.launch

/**
 * Press tracking without a click: each press is reported to [interactionSource] as a
 * [PressInteraction], optionally only after [delay] ms, and drawn by the indication that
 * [indicationNodeFactory] creates for that source. A press released before the delay ends is still
 * reported, as a press and its release together.
 */
internal class PressableNode(
    private var interactionSource: MutableInteractionSource?,
    private var indicationNodeFactory: IndicationNodeFactory?,
    private var enabled: Boolean,
    private var role: Role?,
    private var delay: Long?,
) : DelegatingNode(), PointerInputModifierNode, SemanticsModifierNode {

    // Used when the caller gives an indication but no source of its own.
    private var ownSource: MutableInteractionSource? = null
    private var indicationNode: DelegatableNode? = null
    /**
     * The running press coroutine, cancelled on detach and whenever the source or factory changes.
     */
    private var pressJob: Job? = null

    /**
     * Created once; enabled is read at each down and delay and source at each press, so update
     * needs no restart for them.
     */
    private val pointerInput = delegate(SuspendingPointerInputModifierNode { detectPresses() })

    override fun onAttach() {
        updateIndication()
    }

    override fun onDetach() {
        // Stops a press waiting on its delay or release, so nothing more is emitted after detach.
        pressJob?.cancel()
        pressJob = null
    }

    fun update(
        interactionSource: MutableInteractionSource?,
        indicationNodeFactory: IndicationNodeFactory?,
        enabled: Boolean,
        role: Role?,
        delay: Long?,
    ) {
        val sourceChanged = this.interactionSource != interactionSource
        val indicationChanged = this.indicationNodeFactory != indicationNodeFactory
        if (this.enabled != enabled || this.role != role) {
            this.enabled = enabled
            this.role = role
            invalidateSemantics()
        }
        // A press already running keeps the delay it read when it began.
        this.delay = delay
        if (sourceChanged || indicationChanged) {
            this.interactionSource = interactionSource
            this.indicationNodeFactory = indicationNodeFactory
            // A press in flight belongs to the old source; restarting drops it.
            pressJob?.cancel()
            pressJob = null
            // Discards the current gesture so the next down starts with the new source.
            pointerInput.resetPointerInputHandler()
            updateIndication()
        }
    }

    private fun updateIndication() {
        // Only one indication is ever delegated; the old one goes first.
        indicationNode?.let { undelegate(it) }
        indicationNode = null
        val factory = indicationNodeFactory ?: return
        // The caller's source wins; otherwise an own source is made once and reused on later
        // rebuilds, and source below reports presses to it.
        val source = interactionSource ?: ownSource ?: MutableInteractionSource().also { ownSource = it }
        indicationNode = delegate(factory.create(source))
    }

    /**
     * Null only when there is neither a caller source nor an indication factory; presses are then
     * dropped.
     */
    private val source: MutableInteractionSource?
        get() = interactionSource ?: ownSource

    private suspend fun PointerInputScope.detectPresses() = coroutineScope {
        val pressScope = PressGestureScopeImpl(this@detectPresses)
        awaitEachGesture {
            // requireUnconsumed = false, so a press still registers when a child consumed the
            // down.
            val down = awaitFirstDown(requireUnconsumed = false)
            if (!enabled) return@awaitEachGesture
            // Undispatched, so the scope is reset before the press starts waiting on it.
            launch(start = CoroutineStart.UNDISPATCHED) { pressScope.reset() }
            // Undispatched: with no delay, Press is emitted before this coroutine starts waiting
            // for the up.
            pressJob = launch(start = CoroutineStart.UNDISPATCHED) { handlePress(down.position, pressScope) }
            val up = waitForUpOrCancellation()
            // A null up means the gesture was cancelled, for example when it was consumed by a
            // scroll.
            if (up == null) pressScope.cancel() else pressScope.release()
        }
    }

    private suspend fun handlePress(position: Offset, pressScope: PressGestureScopeImpl) = coroutineScope {
        val target = source ?: return@coroutineScope
        val press = PressInteraction.Press(position)
        // The delay is read once per press; a null, zero or negative value emits at once.
        val wait = delay
        var emitted = false
        val delayed = if (wait != null && wait > 0L) {
            launch {
                delayFor(wait)
                target.emit(press)
                emitted = true
            }
        } else {
            target.emit(press)
            emitted = true
            null
        }
        // Returns true on release and false on cancellation.
        val released = pressScope.tryAwaitRelease()
        // Stops the timer so that a late Press cannot follow the end.
        delayed?.cancel()
        if (!emitted) {
            // Released or cancelled inside the delay: a release still shows as a short press.
            if (!released) return@coroutineScope
            // Example: with a delay of 100 ms, a release at 40 ms emits Press and Release back to
            // back, while a cancel at 40 ms emits nothing.
            target.emit(press)
        }
        // Each emitted Press gets exactly one Release or Cancel, so the indication never stays
        // pressed.
        target.emit(if (released) PressInteraction.Release(press) else PressInteraction.Cancel(press))
    }

    override fun onPointerEvent(pointerEvent: PointerEvent, pass: PointerEventPass, bounds: IntSize) {
        pointerInput.onPointerEvent(pointerEvent, pass, bounds)
    }

    override fun onCancelPointerInput() {
        pointerInput.onCancelPointerInput()
    }

    override fun SemanticsPropertyReceiver.applySemantics() {
        role?.let { this.role = it }
        // This only marks semantics; detectPresses checks enabled on its own.
        if (!enabled) disabled()
    }
}
