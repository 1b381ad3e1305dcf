/*
 * Checks three widget state rules with plain JUnit and no device. The first checks how
 * resolveSettleTarget settles a nested drag on an open sheet as the last nested delta changes. The
 * second checks that a lock pattern set for display leaves its dot's inner override negative. The
 * third checks which screen tier COUILayoutGrid gives a tall window.
 */
package io.github.dortalor.coui.kmp

import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.LockPatternCell
import io.github.dortalor.coui.kmp.basic.LockPatternDisplayMode
import io.github.dortalor.coui.kmp.basic.LockPatternState
import io.github.dortalor.coui.kmp.layout.PanelState
import io.github.dortalor.coui.kmp.layout.SheetGeometry
import io.github.dortalor.coui.kmp.layout.resolveSettleTarget
import io.github.dortalor.coui.kmp.utils.COUILayoutGrid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The library's widget state rules that a user sees at once when they go wrong. */
class CouiWidgetStateTest {
    @Test
    fun nestedSettleWithoutDeltaKeepsAnOpenSheet() {
        // A non-centred sheet in a 2000 px portrait window, peeking at 300 px, with no insets,
        // margin or pull-up room.
        val geometry = SheetGeometry(
            centered = false, handlePanel = false, landscape = false, windowHeightPx = 2000f,
            topInsetPx = 0f, bottomMarginPx = 0f, peekPx = 300f, pullUpMaxPx = 0f,
        )
        // Fixes a 1000 px sheet at offset 0 with zero velocity, pressed while expanded, with
        // dismissal allowed; only the last nested delta varies.
        fun settle(delta: Float) = resolveSettleTarget(
            geometry, heightPx = 1000f, offset = 0f, velocity = 0f, nested = true,
            lastNestedDelta = delta, pressDownState = PanelState.expanded, allowDismiss = true,
        )
        // With no last nested delta, the expanded sheet stays expanded even though it may be
        // dismissed.
        assertEquals(PanelState.expanded, settle(0f))
        // A last nested delta of 5 with the same zero offset and velocity settles it hidden
        // instead.
        assertEquals(PanelState.hidden, settle(5f))
    }

    @Test
    fun aPatternSetForDisplayShowsItsDots() {
        val state = LockPatternState()
        val cell = LockPatternCell(1, 1)
        state.setPattern(LockPatternDisplayMode.Correct, listOf(cell))
        // A non-negative override replaces the dot's inner alpha when drawn.
        assertTrue(state.dot(cell).innerOverride < 0f)
    }

    @Test
    fun aPortraitWindowUnder960dpWideIsMedium() {
        // The window is 850 dp wide and 880 dp tall, so it is narrower than 960 dp and taller than
        // it is wide.
        assertEquals(COUILayoutGrid.ScreenTier.Medium, COUILayoutGrid.screenTier(850.dp, 880.dp))
    }
}
