/*
 * Drives the drag of a notification card. One pointer is followed from its first press and locked
 * to a horizontal or vertical axis once it passes the touch slop, and each later move is pushed
 * into the matching Animatable through launched coroutines. Window size and the dismiss callback
 * arrive as State, so their latest values are read when the swipe settles. On release, a locked
 * swipe goes to the horizontal or vertical settle routine with a threshold of an eighth of the
 * card width plus margins.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/** The space the notification card keeps from each side of the window. */
internal val NotificationSideMargin: Dp = 16.dp

/** Easing of the card leaving the window once a swipe passes the threshold. */
internal val NotificationMoveEase = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)

/** Spring that brings the card back when a swipe stops short of the threshold. */
internal val NotificationSpringBack: SpringSpec<Float> =
    spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMediumLow)

/** The axis a swipe is locked to once it passes the touch slop; [None] until then. */
internal enum class SwipeAxis {
    None,
    Horizontal,
    Vertical,
}

internal suspend fun AwaitPointerEventScope.swipeGesture(
    offsetX: Animatable<Float, AnimationVector1D>,
    offsetY: Animatable<Float, AnimationVector1D>,
    coroutineScope: CoroutineScope,
    currentWindowSize: State<IntSize>,
    currentOnDismiss: State<() -> Unit>,
    cardTopInWindow: FloatArray,
) {
    // Each call covers one press-to-release gesture, and requireUnconsumed = false lets it start
    // even when another handler already consumed the down event.
    val down = awaitFirstDown(requireUnconsumed = false)
    val touchSlop = viewConfiguration.touchSlop
    // The card width plus both side margins, in pixels. For example, a 328 px card at density 2
    // gives 328 + 2 × 32 = 392 px.
    val notificationWidth = size.width + 2 * NotificationSideMargin.toPx()
    var totalDrag = Offset.Zero
    // Local running totals, because launched snaps may not have been applied yet when the next
    // event arrives.
    var latestOffsetX = offsetX.value
    var latestOffsetY = offsetY.value
    var axis = SwipeAxis.None


    do {
        val event = awaitPointerEvent()
        // Only the pointer that started the gesture is followed, and other fingers are ignored.
        val change = event.changes.firstOrNull { it.id == down.id }
        val isPressed = change?.pressed == true

        if (!isPressed || change == null) break

        if (axis == SwipeAxis.None) {
            // Another handler consumed the change before the slop was passed, so this gesture ends
            // with the axis still None.
            if (change.isConsumed) break
            totalDrag += change.positionChange()
            // Movement below the slop is only accumulated and does not move the card.
            if (totalDrag.getDistance() < touchSlop) continue

            // Lock the drag to one axis once the touch slop is exceeded.
            when {
                abs(totalDrag.x) > abs(totalDrag.y) -> axis = SwipeAxis.Horizontal
                // An upward drag counts as vertical only when the card is already offset
                // vertically. From rest it falls to the else branch and the gesture ends
                // unconsumed.
                totalDrag.y > 0 || latestOffsetY != 0f -> axis = SwipeAxis.Vertical
                else -> break
            }
            change.consume()
        } else {
            val delta = change.positionChange()
            change.consume()

            if (axis == SwipeAxis.Horizontal) {
                latestOffsetX += delta.x
                // The value is copied into a val so that the launched coroutine snaps to this
                // event's target, not a later value of the captured var.
                val targetX = latestOffsetX
                coroutineScope.launch { snapOffsetX(offsetX, targetX) }
            } else {
                latestOffsetY += delta.y
                // Upward drag is limited to an eighth of the card width.
                if (latestOffsetY < 0f) {
                    latestOffsetY = maxOf(-notificationWidth / 8f, latestOffsetY)
                }
                val targetY = latestOffsetY
                coroutineScope.launch { snapOffsetY(offsetY, targetY) }
            }
        }
    } while (true)
    // This is the same eighth as the upward limit. With the 392 px example, both are 49 px.
    val threshold = notificationWidth / 8f
    val renderHeight = size.height.toFloat()

    when (axis) {
        SwipeAxis.Horizontal ->
            coroutineScope.launch {
                settleHorizontalSwipe(
                    offsetX,
                    threshold,
                    notificationWidth,
                    currentWindowSize,
                    currentOnDismiss,
                )
            }
        SwipeAxis.Vertical ->
            coroutineScope.launch {
                settleVerticalSwipe(
                    offsetY,
                    threshold,
                    cardTopInWindow,
                    renderHeight,
                    currentWindowSize,
                    currentOnDismiss,
                )
            }
        // None means the pointer was released before the slop, was consumed early, or made an
        // upward drag from rest, so the offsets are left as they are.
        SwipeAxis.None -> Unit
    }
}
