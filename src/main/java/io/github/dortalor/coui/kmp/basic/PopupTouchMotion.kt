/*
 * Reports pointer input from the Initial pass to a shared TouchMotionState: a down, each move of
 * the active finger, any switch to another finger, and a release with its fling velocity. A
 * graphicsLayer then reads that state's animated scale and translation back, and writes the
 * layer's size into it. The pointer block stores its density in the state before any gesture
 * starts, and the disable effect later needs that density to release the state. popupEnterPivot
 * separately turns an anchor rectangle and a menu placement into a fractional transform origin,
 * which can serve as the transformOrigin argument.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import io.github.dortalor.coui.kmp.effect.TouchMotionState

/**
 * 弹窗专用的触摸响应 Modifier。
 *
 * 挂在最外层弹窗面板或遮罩层上后，会在 [Initial Pass] 监听触摸事件，
 * 并把它们交给 [state] 以驱动阻力、拉伸、回弹与过冲缩放。
 *
 * 注意:
 * 1. 该 Modifier 会借用同一个 [state] 来渲染 `graphicsLayer`，所以不要复用给动画参数不同的组件。
 * 2. 如果还需要外层继续执行点按关闭等逻辑，请把它写在这个 Modifier 之前。
 *
 * @param state 弹窗自己的触摸状态。
 * @param enabled 为 false 时，不再监听触摸事件。
 * @param transformOrigin 弹窗真实进入变换原点。
 */
@Composable
fun Modifier.popupTouchMotion(
    state: TouchMotionState,
    enabled: Boolean = true,
    transformOrigin: () -> TransformOrigin = { TransformOrigin.Center }
): Modifier {
    val scope = rememberCoroutineScope()
    val currentTransformOrigin by rememberUpdatedState(transformOrigin)

    // When enabled becomes false, an ongoing touch is ended and the state is released with zero
    // velocity. This happens only if an earlier pointer block stored a density; otherwise the
    // state is left as it is.
    LaunchedEffect(state, enabled) {
        if (!enabled) {
            state.touching = false
            state.densityOrNull?.let { density ->
                state.release(
                    density = density,
                    velocityX = 0f,
                    velocityY = 0f,
                    scope = scope
                )
            }
        }
    }

    return this
        .pointerInput(state, enabled) {
            // pointerInput restarts this block whenever state or enabled changes, so returning
            // here simply leaves no gesture loop running while disabled.
            if (!enabled) return@pointerInput
            state.densityOrNull = this
            awaitEachGesture {
                // 弹窗层优先接收触摸，确保拖拽或点击时能够先触发阻力与拉伸，再由松手后的回弹动画接管。
                val down = awaitFirstDown(
                    requireUnconsumed = false,
                    pass = PointerEventPass.Initial
                )
                // A new tracker for each gesture keeps samples from one gesture out of the next
                // gesture's release velocity.
                val velocityTracker = VelocityTracker()
                var activePointerId = down.id
                velocityTracker.addPosition(down.uptimeMillis, down.position)

                state.touching = true
                state.down(
                    density = this,
                    position = down.position,
                    scope = scope
                )

                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    // A newly pressed finger that is not the active one takes over. For example,
                    // if finger A is down and finger B presses, B becomes active. The state
                    // rebases to B's position and the tracker restarts, so the velocity follows
                    // only B's path. No change is consumed here, so the event still reaches inner
                    // handlers.
                    val newlyPressedChange = event.changes.firstOrNull {
                        it.pressed && !it.previousPressed && it.id != activePointerId
                    }
                    if (newlyPressedChange != null) {
                        activePointerId = newlyPressedChange.id
                        state.switchPointer(newlyPressedChange.position)
                        velocityTracker.resetTracking()
                        velocityTracker.addPosition(
                            newlyPressedChange.uptimeMillis,
                            newlyPressedChange.position
                        )
                        continue
                    }

                    val currentChange = event.changes.firstOrNull { it.id == activePointerId }
                    // The active finger was lifted or is absent from this event. If another finger
                    // is still pressed, it becomes active instead of the gesture ending.
                    if (currentChange == null || !currentChange.pressed) {
                        val fallbackChange = event.changes.firstOrNull { it.pressed && it.id != activePointerId }
                        if (fallbackChange != null) {
                            activePointerId = fallbackChange.id
                            state.switchPointer(fallbackChange.position)
                            velocityTracker.resetTracking()
                            velocityTracker.addPosition(
                                fallbackChange.uptimeMillis,
                                fallbackChange.position
                            )
                            continue
                        }

                        // Adding the lift sample lets the velocity cover the final segment. If the
                        // active change is missing entirely, both velocity axes fall back to zero.
                        if (currentChange != null) {
                            velocityTracker.addPosition(
                                currentChange.uptimeMillis,
                                currentChange.position
                            )
                        }
                        state.touching = false
                        val velocity = if (currentChange != null) {
                            velocityTracker.calculateVelocity()
                        } else {
                            null
                        }
                        state.release(
                            density = this,
                            velocityX = velocity?.x ?: 0f,
                            velocityY = velocity?.y ?: 0f,
                            scope = scope
                        )
                        break
                    }

                    // Only the active finger drives the tracker and the state, so movement of the
                    // other fingers is ignored.
                    velocityTracker.addPosition(currentChange.uptimeMillis, currentChange.position)
                    state.move(
                        density = this,
                        position = currentChange.position,
                        scope = scope
                    )
                }
            }
        }
        .graphicsLayer {
            // Size is written on each layer update, both in pixels and divided by density, so the
            // state always holds the latest measured size.
            state.width = size.width
            state.height = size.height
            state.widthDp = size.width / density
            state.heightDp = size.height / density
            scaleX = state.scaleX.value
            scaleY = state.scaleY.value
            translationX = state.translationX.value
            translationY = state.translationY.value
            // This reads the latest lambda through rememberUpdatedState, so a new transformOrigin
            // takes effect without restarting input handling.
            this.transformOrigin = currentTransformOrigin()
        }
}

/**
 * 根据锚点和最终菜单位置，计算菜单真实的进入变换原点。
 *
 * 纵向使用锚点中线与菜单中线做判定：
 * - 锚点在菜单上方时，用锚点水平中心作为原点，让菜单从锚点上方伸出
 * - 锚点在菜单下方时，用锚点水平中心作为原点，让菜单向上收束回锚点
 *
 * x 最终会被夹紧到菜单范围内，避免锚点偏出菜单本体时原点跑到外面。
 */
internal fun popupEnterPivot(
    anchor: IntRect,
    menuOffset: IntOffset,
    menuSize: IntSize
): TransformOrigin {
    // This keeps both fraction divisions below away from a zero denominator.
    if (menuSize.width <= 0 || menuSize.height <= 0) return TransformOrigin.Center

    // shr 1 halves the sum and rounds toward negative infinity.
    val anchorCenterX = (anchor.left + anchor.right) shr 1
    val anchorCenterY = (anchor.top + anchor.bottom) shr 1
    val menuCenterY = menuOffset.y + (menuSize.height shr 1)

    // Example: an anchor spanning 100..140 has its center at 120. With the menu at x=80 and width
    // 200, pivotX is 40, giving a fraction of 0.2. An anchor centered at 300 would clamp to 200,
    // giving a fraction of 1.
    val pivotX = (anchorCenterX - menuOffset.x).coerceIn(0, menuSize.width)
    // Example: a menu at y=0 with height 100 has its center at 50. With an anchor center of 150,
    // the menu's center is at or above it, so the pivot is the bottom edge (fraction 1). A menu
    // whose center lies below the anchor's center pivots from its top edge (0).
    val pivotY = if (menuCenterY <= anchorCenterY) {
        menuSize.height
    } else {
        0
    }

    return TransformOrigin(
        pivotFractionX = pivotX.toFloat() / menuSize.width.toFloat(),
        pivotFractionY = pivotY.toFloat() / menuSize.height.toFloat()
    )
}
