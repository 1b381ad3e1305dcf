package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Handles the touch input of one pattern gesture. Hit cells are added to the state, skipped
 * middle cells are filled in, and newly selected dots get their activation animations.
 */
internal class PatternTouch(
    val state: LockPatternState,
    val grid: PatternGrid,
    val scope: CoroutineScope,
    val stealth: Boolean,
    val onHit: () -> Unit,
    val onStart: () -> Unit,
    val onAdded: (List<LockPatternCell>) -> Unit,
) {
    /**
     * Starts a gesture. Pending wrong and fingerprint feedback is cancelled, the previous pattern
     * is cleared and the touch point is checked for a hit.
     */
    fun down(position: Offset) {
        state.wrongJob?.cancel()
        state.fingerprintJob?.cancel()
        state.pendingClear = false
        state.pathAlpha = 1f
        state.reset()
        state.dots.forEach {
            it.hideDot = false
            it.innerOverride = -1f
        }
        detectAndAddHit(position)?.let {
            state.inProgress = true
            onStart()
        } ?: run { if (state.inProgress) state.inProgress = false }
        state.progress = position
    }

    /** Processes skipped historical samples as well as the current position, enabling fast moves across multiple cells. */
    fun move(change: PointerInputChange) {
        // Historical samples come before the current position so cells are added in the order the
        // finger crossed them.
        val points = change.historical.map { it.position } + change.position
        points.forEach { position ->
            detectAndAddHit(position)?.let { if (state.cells.size == 1) { state.inProgress = true; onStart() } }
        }
        // Set only after the hits, so each new cell's line animation starts from the previous
        // touch position.
        state.progress = change.position
    }

    /** Returns the newly hit cell, or null if the position hits no unselected cell. */
    private fun detectAndAddHit(position: Offset): LockPatternCell? {
        // A negative index means the coordinate is outside every row or column.
        val y = grid.rowHit(position.y).takeIf { it >= 0 } ?: return null
        val x = grid.columnHit(position.x).takeIf { it >= 0 } ?: return null
        // A pattern holds each cell at most once, so a selected cell is never hit again.
        if (state.selected[y][x]) return null
        val cell = LockPatternCell(y, x)
        state.cells.lastOrNull()?.let { last ->
            val dy = cell.row - last.row
            val dx = cell.column - last.column
            var advanceY = last.row
            var advanceX = last.column
            // Fill in the skipped middle cell of a straight or diagonal two-cell jump. Knight
            // moves and one-cell moves add nothing, and an already selected middle is not re-added.
            if (abs(dy) == 2 && abs(dx) != 1) advanceY += if (dy > 0) 1 else -1
            if (abs(dx) == 2 && abs(dy) != 1) advanceX += if (dx > 0) 1 else -1
            // With no two-cell jump the advance point stays on the last cell, which is already
            // selected, so nothing extra is added.
            if (!state.selected[advanceY][advanceX]) addCell(LockPatternCell(advanceY, advanceX))
        }
        addCell(cell)
        onHit()
        return cell
    }

    /** Appends a cell, marks it selected, bumps the selection version and reports the pattern. */
    private fun addCell(cell: LockPatternCell) {
        state.selected[cell.row][cell.column] = true
        state.cells += cell
        state.selectionVersion++
        if (stealth) state.dot(cell).innerOverride = 0f else startCellActivated(cell)
        onAdded(state.pattern)
    }

    /** Animates the outward expansion/fade and the progress line of a newly selected cell. */
    private fun startCellActivated(cell: LockPatternCell) {
        val dot = state.dot(cell)
        // Outward expansion and fade run over 460 ms.
        scope.launch {
            dot.outerScale.snapTo(1f)
            dot.outerScale.animateTo(OUTER_MAX_SCALE, tween(OUTER_DURATION_MS, easing = CouiInEase))
        }
        scope.launch {
            dot.outerProgress.snapTo(0f)
            dot.outerProgress.animateTo(1f, tween(OUTER_DURATION_MS, easing = CouiInEase))
        }
        // The solid inner dot fades in once.
        scope.launch {
            dot.innerOverride = -1f
            dot.innerAlpha.snapTo(0f)
            dot.innerAlpha.animateTo(1f, tween(INNER_DURATION_MS, easing = CouiEase))
        }
        // Move the line end from the last touch position to the cell centre over 100 ms,
        // then clear it.
        val start = state.progress
        val end = Offset(grid.centerX(cell.column), grid.centerY(cell.row))
        // Cancelled so two animations never drive the same line end at once.
        dot.lineJob?.cancel()
        dot.lineJob = scope.launch {
            // Without a known start point the animation is skipped and the line end is cleared at
            // once.
            if (start.isSpecified) {
                dot.lineEnd.snapTo(start)
                dot.lineEnd.animateTo(end, tween(LINE_DURATION_MS, easing = FastOutSlowInEasing))
            }
            // Runs after the animation or straight away, so the line end always ends up
            // unspecified.
            dot.lineEnd.snapTo(Offset.Unspecified)
        }
    }
}
