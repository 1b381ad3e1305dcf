/*
 * Drives one ListPopupColumn row under Robolectric with real MotionEvents, to check that a tap
 * gives only onClick and a held finger gives only onLongClick. pressRow builds an activity holding
 * the themed column, settles it and sends ACTION_DOWN, then returns the down time. touch sends
 * later events of the same gesture at the same point. settle advances the main looper and lays out
 * the Compose roots, so each event hit-tests against current layout. Each test compares presses,
 * which both callbacks append to.
 */
package io.github.dortalor.coui.kmp

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.ListPopupColumn
import io.github.dortalor.coui.kmp.basic.popupListItem
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.theme.ColorSchemeMode
import io.github.dortalor.coui.kmp.theme.ThemeController
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** A popup list row pressed by a finger, as the list's own gesture handling sees it. */
@RunWith(RobolectricTestRunner::class)
class ListPopupGestureTest {
    /**
     * Each callback appends its name, so the assertion also catches a row that fires both
     * callbacks or fires one twice.
     */
    private val presses = mutableListOf<String>()
    /**
     * Set by pressRow, and touch and settle read it, so pressRow must run before either of them.
     */
    private lateinit var activity: ComponentActivity

    /**
     * Collects every view implementing ViewRootForTest under the given view, recursing into each
     * child of a ViewGroup.
     */
    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Ten rounds of 50 ms advance the looper clock by 500 ms in all. Each round runs due tasks,
     * then measures and lays out, so one round's changes are laid out before the next round.
     */
    private fun settle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        composeRoots(activity.window.decorView).forEach { it.measureAndLayoutForTest() }
    }

    /** Shows one full-width row and puts a finger down on it. */
    private fun pressRow(): Long {
        // Robolectric runs no Choreographer frames while it is paused, so frames wait for the
        // looper clock that settle advances.
        ShadowChoreographer.setPaused(true)
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            COUITheme(ThemeController(ColorSchemeMode.System)) {
                ListPopupColumn {
                    Box(
                        Modifier.size(200.dp, 100.dp).popupListItem(
                            selected = false, enabled = true, role = Role.Button, hasIcon = false,
                            onLongClick = { presses += "long" }, onClick = { presses += "click" },
                        ),
                    )
                }
            }
        }
        // Layout has to finish before the down event, or the touch would find no row to hit.
        settle()
        val time = SystemClock.uptimeMillis()
        touch(time, MotionEvent.ACTION_DOWN)
        return time
    }

    private fun touch(downTime: Long, action: Int) {
        // The point (60, 60) in pixels lies inside the 200 by 100 dp row at any ordinary density.
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 60f, 60f, 0)
        activity.findViewById<View>(android.R.id.content)!!.dispatchTouchEvent(event)
        settle()
    }

    @Test
    fun aTappedRowClicks() {
        // Between down and up, the settle inside touch moves looper time by 500 ms, yet the test
        // still expects a click.
        touch(pressRow(), MotionEvent.ACTION_UP)
        assertEquals(listOf("click"), presses)
    }

    @Test
    fun aRowHeldStillIsLongPressedAndNotClicked() {
        val downTime = pressRow()
        // The finger holds still, so no event arrives; the list's timeout runs on the real clock.
        val deadline = System.currentTimeMillis() + 5_000
        // Polls every 50 ms of wall time for up to 5 seconds and settles each time so that the
        // callback can run. The loop ends as soon as any press is recorded.
        while (presses.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            settle()
        }
        // Lifting the finger after the long press must not add a click.
        touch(downTime, MotionEvent.ACTION_UP)
        assertEquals(listOf("long"), presses)
    }
}
