/*
 * Settles a released bottom sheet panel by choosing a rest state and animating its drag offset
 * there. An upward overshoot springs back to zero. Otherwise the release velocity is filtered,
 * resolveSettleTarget picks a state, and the panel either animates to that state's offset or, when
 * the target is hidden, fades its mask, slides off the window and requests dismissal. If the sheet
 * is still shown after a few frames, it settles back instead. isSettling is cleared on every exit
 * path.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

internal suspend fun CoroutineScope.performSettle(
    panel: BottomSheetPanelState,
    velocity: Float,
    nested: Boolean,
    lastNestedDelta: MutableFloatState,
    pressDownState: MutableIntState,
    allowDismiss: Boolean,
    updateDimAlpha: (Float) -> Unit,
    isSettling: MutableState<Boolean>,
    currentGeometry: State<SheetGeometry>,
    currentMinFlingVelocityPx: State<Float>,
    currentKeyboardController: State<SoftwareKeyboardController?>,
    currentOnDismissRequest: State<() -> Unit>,
    currentIsShown: State<() -> Boolean>,
) {
    try {
        val geometry = currentGeometry.value
        val panelHeightPx = geometry.panelHeightPx(panel.heightPx.intValue)
        val dragOffsetPx = panel.dragOffset.value
        // A negative offset means the panel was pulled above its rest position, so it rebounds to
        // zero with full dim and no target is resolved.
        if (dragOffsetPx < 0f) {
            panel.dragOffset.animateTo(
                0f,
                PullUpReboundSpring,
                velocity,
            )
            panel.dimAlpha.floatValue = 1f
            return
        }

        // A slow release outside nested scrolling counts as zero velocity, so the target depends
        // on position alone. Nested settles keep the raw velocity.
        val flingVelocityPx = if (
            !nested &&
            abs(velocity) < currentMinFlingVelocityPx.value
        ) {
            0f
        } else {
            velocity
        }
        val target = resolveSettleTarget(
            geometry = geometry,
            heightPx = panelHeightPx,
            offset = dragOffsetPx,
            velocity = flingVelocityPx,
            nested = nested,
            lastNestedDelta = lastNestedDelta.floatValue,
            pressDownState = pressDownState.intValue,
            allowDismiss = allowDismiss,
        )

        if (target == PanelState.hidden) {
            currentKeyboardController.value?.hide()
            val hiddenOffset = geometry.travelPx(panelHeightPx)
            // Clamped so that a panel already past the hidden offset gets a zero travel distance
            // for the fade response. For example, a hidden offset of 800 and a drag offset of 900
            // give 0.
            val hideDistance = (hiddenOffset - dragOffsetPx).coerceAtLeast(0f)
            panel.fadeOutMask(
                this,
                if (geometry.centered) {
                    CenterHideAlphaResponse
                } else {
                    couiPanelResponse(
                        entering = false,
                        travelPx = hideDistance,
                        geometry = geometry,
                    )
                },
            )
            // The slide runs only when the panel is short of the hidden offset. It aims at least
            // one pixel beyond that offset, or the top inset if that is larger.
            if (dragOffsetPx < hiddenOffset) {
                slidePanelOffWindow(
                    dragOffsetY = panel.dragOffset,
                    travelPx = hiddenOffset,
                    targetPx = hiddenOffset + max(geometry.topInsetPx, 1f),
                    containerPx = geometry.containerPx,
                    velocity = velocity,
                )
            }
            currentOnDismissRequest.value.invoke()
            // Waiting DismissConfirmFrames frames lets the dismiss request take effect. If the
            // sheet still reports shown afterwards, the mask fade is cancelled and the panel
            // settles back.
            repeat(DismissConfirmFrames) { withFrameNanos {} }
            if (currentIsShown.value()) {
                panel.maskJob?.cancel()
                panel.maskFadingOut.value = false
                coroutineScope {
                    PanelSettleAnimation(panel, geometry)
                }
            }
            return
        }

        panel.restState.intValue = target
        val targetOffset = geometry.offsetFor(target, panelHeightPx)
        val distance = abs(targetOffset - dragOffsetPx)
        // Gaps under half a pixel snap instead of animating. For example, a target of 300 and an
        // offset of 299.7 snap straight to 300.
        val snapThreshold = 0.5f
        if (distance < snapThreshold) {
            // Already at target — no animation needed.
            panel.dragOffset.snapTo(targetOffset)
        } else {
            panel.dragOffset.animateTo(
                targetOffset,
                BottomSheetSettleSpec(
                    response = panelSpring(SettleResponse),
                    limitTowardIdle = target != PanelState.collapsed,
                    limitTowardExpanded = target != PanelState.expanded,
                ),
                velocity,
            ) { updateDimAlpha(value) }
        }
        // Applied again after the motion because a snap has no per-frame callback, so the dim
        // would otherwise stay at its pre-settle value.
        updateDimAlpha(targetOffset)
    } catch (e: CancellationException) {
        // Cancellation ends the settle without rethrowing; the panel stays where it is.
    } finally {
        // Runs after normal completion, after both early returns and after cancellation.
        isSettling.value = false
    }
}
