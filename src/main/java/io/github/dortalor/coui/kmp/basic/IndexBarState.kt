package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import io.github.dortalor.coui.kmp.anim.COUIMoveEaseEasing

/**
 * Mutable runtime state of an index bar.
 * Owns the bubble's animations (paired `Animatable` + lifetime `Job`) and the
 * current touch / selection status.
 *
 * Accepts an initial [initialExternalKey] for the externally selected key.
 */
internal class IndexBarState(initialExternalKey: String?) {
    var selectedRow: Int by mutableIntStateOf(-1)
    /** Whether the user is currently touching the bar. */
    var inTouch: Boolean = false
    /** Key selected from outside the bar, if any. */
    var externalKey: String? by mutableStateOf(initialExternalKey)

    var bubbleText: String by mutableStateOf("")
    var bubbleIsCollect: Boolean by mutableStateOf(false)
    var bubbleCenterY: Float by mutableFloatStateOf(0f)
    /** Logical key currently shown on screen. */
    var displayKey: String = ""

    val bubbleAlpha = Animatable(0f)
    /**
     * 0.8 is the hidden scale, shared with resetForTouch and the hide animation.
     */
    val bubbleScale = Animatable(0.8f)

    private var hideJob: Job? = null
    private var appearJob: Job? = null

    /**
     * Picks the row that should be highlighted right now. Derives it from [externalKey]
     * when that key maps to a selectable row, otherwise falls back to [selectedRow].
     */
    fun highlightedRow(rows: IndexRows, allKeys: List<String>, hasValue: BooleanArray): Int {
        val key = externalKey ?: return selectedRow
        val physical = rows.displayY(key, allKeys) ?: return selectedRow
        return rows.select(physical, hasValue)?.rowIndex ?: selectedRow
    }

    /** Reset bubble state for a fresh gesture. Cancels any pending hide / appear animation. */
    fun resetForTouch(scope: CoroutineScope) {
        hideJob?.cancel()
        appearJob?.cancel()
        // snapTo suspends, so the reset runs in a coroutine.
        scope.launch {
            bubbleAlpha.snapTo(0f)
            bubbleScale.snapTo(0.8f)
        }
    }

    /**
     * Kick off the bubble appear animation. [bubbleAlpha] and [bubbleScale] are
     * animated in two parallel `launch`es.
     * Does nothing more if an appear animation is already running.
     *
     * @param snapAlpha true to snap the alpha to fully visible right away.
     */
    fun showBubble(scope: CoroutineScope, snapAlpha: Boolean) {
        hideJob?.cancel()
        if (snapAlpha) {
            scope.launch { bubbleAlpha.snapTo(1f) }
        }
        // A repeated call while the appear animation runs only cancels a pending hide and, if
        // asked, snaps alpha; the 350 ms animation is not restarted.
        if (appearJob?.isActive == true) return
        // This job stays active until both child animations finish, which is what the isActive
        // check above relies on.
        appearJob = scope.launch {
            launch { bubbleAlpha.animateTo(1f, tween(350, easing = COUIMoveEaseEasing)) }
            launch { bubbleScale.animateTo(1f, tween(350, easing = COUIMoveEaseEasing)) }
        }
    }

    /** After idle, cancel any in-flight appear and play the disappear animation. */
    fun hideBubbleLater(scope: CoroutineScope) {
        hideJob?.cancel()
        // Any new touch or show within the 1000 ms delay cancels this job, so the bubble stays
        // visible.
        hideJob = scope.launch {
            delay(1000)
            // Cancelling here makes the appear job inactive, so the next showBubble starts a fresh
            // appear instead of returning early.
            appearJob?.cancel()
            launch { bubbleAlpha.animateTo(0f, tween(300, easing = COUIMoveEaseEasing)) }
            launch { bubbleScale.animateTo(0.8f, tween(300, easing = COUIMoveEaseEasing)) }
        }
    }
}
