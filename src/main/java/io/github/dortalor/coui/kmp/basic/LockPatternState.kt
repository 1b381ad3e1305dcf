package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * State holder for the lock pattern view.
 */
class LockPatternState {
    /** How the pattern should be rendered. */
    var displayMode: LockPatternDisplayMode by mutableStateOf(LockPatternDisplayMode.Correct)
        private set

    /** The currently selected pattern cells, in selection order. */
    val pattern: List<LockPatternCell> get() = cells.toList()

    // Backing list of the selected cells.
    internal val cells = mutableStateListOf<LockPatternCell>()

    // Per-cell selected flags, indexed [row][column].
    internal val selected = Array(3) { BooleanArray(3) }

    /**
     * selected is a plain BooleanArray that Compose does not observe, so bumping this counter is
     * what signals that the selection changed.
     */
    internal var selectionVersion by mutableIntStateOf(0)

    internal var inProgress by mutableStateOf(false)
    internal var progress by mutableStateOf(Offset.Unspecified)

    internal var pendingClear = false

    // Path alpha; back to opaque on reset and setPattern.
    internal var pathAlpha by mutableFloatStateOf(1f)

    // Elapsed-time base for the Animate display mode; zeroed when entering it.
    internal var animateElapsed by mutableLongStateOf(0L)

    // Bumped on each switch to Wrong / FingerprintNoMatch so observers can react once per change.
    internal var wrongToken by mutableIntStateOf(0)
    internal var handledWrongToken = 0
    internal var wrongHaptic = false
    internal var fingerprintToken by mutableIntStateOf(0)
    internal var handledFingerprintToken = 0

    // Scope for launched animations; animateEnter is a no-op while it is null.
    internal var scope: CoroutineScope? = null
    internal var wrongJob: Job? = null
    internal var fingerprintJob: Job? = null

    // Per-dot animation state, row-major.
    internal val dots = Array(9) { LockPatternDotState() }

    // Per-cell lookup used while animating, indexed [row][column].
    internal val animateLookup = Array(3) { BooleanArray(3) }

    /**
     * Row-major index with row and column each expected in 0..2; for example, row 2, column 1 maps
     * to dots[7].
     */
    internal fun dot(cell: LockPatternCell): LockPatternDotState =
        dots[cell.row * 3 + cell.column]

    /**
     * Changes how the pattern is rendered (drives the wrong-red / fingerprint-dim states).
     *
     * With `Wrong`, [hapticFeedback] enables haptics only when the pattern has more than one
     * cell. Ignored outside `Wrong`.
     */
    fun setDisplayMode(mode: LockPatternDisplayMode, hapticFeedback: Boolean = true) {
        // `Animate` requires a pattern.
        check(mode != LockPatternDisplayMode.Animate || cells.isNotEmpty()) {
            "you must have a pattern to animate if you want to set the display mode to animate"
        }
        // Zeroed before displayMode changes, so observers of Animate start from a fresh time base.
        if (mode == LockPatternDisplayMode.Animate) animateElapsed = 0L
        displayMode = mode
        if (mode == LockPatternDisplayMode.Wrong) {
            // Haptics only for patterns longer than one cell.
            wrongHaptic = hapticFeedback && cells.size > 1
            // The token increments even if the mode was already Wrong, so setting Wrong again
            // counts as a new change.
            wrongToken++
        }
        if (mode == LockPatternDisplayMode.FingerprintNoMatch) {
            fingerprintToken++
        }
    }

    /**
     * Replaces the pattern and cancels any running wrong/fingerprint jobs.
     */
    fun setPattern(mode: LockPatternDisplayMode, pattern: List<LockPatternCell>) {
        pendingClear = false  // a new pattern supersedes a deferred clear
        wrongJob?.cancel()
        fingerprintJob?.cancel()
        dots.forEach { it.innerOverride = -1f; it.hideDot = false }
        cells.clear(); cells.addAll(pattern)
        // The flags are cleared first, so cells from the previous pattern do not stay marked. A
        // duplicate cell is kept twice in cells but marks its flag once.
        clearLookup(); pattern.forEach { selected[it.row][it.column] = true }
        pathAlpha = 1f
        selectionVersion++
        setDisplayMode(mode)
    }

    /**
     * Clears the pattern. While the wrong job is active, the clear is deferred instead.
     */
    fun clearPattern() {
        // While wrongJob runs, only the flag is set and the current pattern stays shown.
        if (wrongJob?.isActive == true) { pendingClear = true; return }
        reset()
    }

    /**
     * Plays the staggered enter animation of the dots and waits for it to finish. Call inside a
     * launched coroutine. No-op while no scope is set.
     */
    suspend fun animateEnter() {
        val scope = this.scope ?: return
        val jobs = dots.mapIndexed { i, dot ->
            dot.enterAlpha.snapTo(0f)
            dot.enterTranslate.snapTo(1f)
            // Dots start 16 ms apart in row-major order.
            val stagger = i * ENTER_STAGGER_MS
            listOf(
                scope.launch {
                    dot.enterAlpha.animateTo(
                        1f,
                        tween(durationMillis = ENTER_ALPHA_MS, delayMillis = stagger + ENTER_ALPHA_DELAY_MS, easing = CouiEase),
                    )
                },
                scope.launch {
                    dot.enterTranslate.animateTo(
                        0f, tween(durationMillis = ENTER_TRANSLATE_MS, delayMillis = stagger, easing = CouiInEase))
                },
            )
        }
        // Returns only after the slowest animation ends. The last dot (i = 8) has a 128 ms
        // stagger, so its alpha finishes at 128 + 166 + 167 = 461 ms and its translate at 128 +
        // 500 = 628 ms.
        jobs.flatten().forEach { it.join() }
    }

    internal fun clearLookup() {
        for (r in 0 until 3) for (c in 0 until 3) selected[r][c] = false
    }

    internal fun reset() {
        pathAlpha = 1f
        dots.forEach { it.innerOverride = -1f }
        cells.clear()
        clearLookup()
        selectionVersion++
        displayMode = LockPatternDisplayMode.Correct
    }

}
