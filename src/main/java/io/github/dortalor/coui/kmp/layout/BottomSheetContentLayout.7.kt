package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.captionBar
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import io.github.dortalor.coui.kmp.theme.COUITheme
import kotlin.math.PI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private val CouiEaseEasing = CubicBezierEasing(0.33f, 0.0f, 0.67f, 1.0f)

/**
 * This only works for one-dimensional vectors; any other vector type throws ClassCastException.
 */
internal fun AnimationVector.firstValue(): Float = (this as AnimationVector1D).value

@Suppress("UNCHECKED_CAST")
internal fun <V : AnimationVector> vectorOf(value: Float): V = AnimationVector1D(value) as V

@Composable
private fun systemTopInset(): Dp = maxOf(
    WindowInsets.statusBars.asPaddingValues().calculateTopPadding(),
    WindowInsets.captionBar.asPaddingValues().calculateTopPadding(),
    WindowInsets.displayCutout.asPaddingValues().calculateTopPadding(),
)

// Critically damped spring whose natural period equals the given response (in seconds).
internal fun <T> panelSpring(response: Float): SpringSpec<T> {
    // Stiffness is omega squared, so response 0.25 gives omega ≈ 25.13 and stiffness ≈ 631.7.
    val omega = 2 * PI / response
    return spring(dampingRatio = 1f, stiffness = (omega * omega).toFloat())
}

internal fun couiPanelResponse(entering: Boolean, travelPx: Float, geometry: SheetGeometry): Float {
    val minResponse = if (entering) 0.25f else 0.18f
    val maxResponse = if (entering) 0.45f else 0.37f
    val range = geometry.containerPx - geometry.peekPx
    // With containerPx 1000, peekPx 400 and travelPx 700, fraction is 0.5, so entering gives 0.35
    // s. When range is not positive, the maximum response is used.
    val fraction = if (range > 0f) ((travelPx - geometry.peekPx) / range).coerceIn(0f, 1f) else 1f
    return minResponse + (maxResponse - minResponse) * fraction
}

// Slides the panel towards targetPx and stops as soon as it has left the window (offset >= travelPx).
internal suspend fun slidePanelOffWindow(
    dragOffsetY: Animatable<Float, AnimationVector1D>,
    travelPx: Float,
    targetPx: Float,
    containerPx: Float,
    velocity: Float,
) {
    coroutineScope {
        val visiblePx = (travelPx - dragOffsetY.value).coerceAtLeast(0f)
        // A larger visible share gives a slower spring, from 0.18 s when nothing is visible up to
        // 0.37 s for a full container.
        val visibleFraction = if (containerPx > 0f) (visiblePx / containerPx).coerceIn(0f, 1f) else 0f
        val slide = launch {
            dragOffsetY.animateTo(
                targetValue = targetPx,
                animationSpec = panelSpring(0.18f + (0.37f - 0.18f) * visibleFraction),
                initialVelocity = velocity,
            )
        }
        // The spring targets targetPx, which may lie beyond travelPx. Cancelling here lets the
        // panel stop as soon as it is fully off the window, because coroutineScope would otherwise
        // wait for the spring to settle.
        snapshotFlow { dragOffsetY.value }.first { it >= travelPx }
        slide.cancel()
    }
}

private fun largeScreenPanelMaxHeight(windowSize: DpSize, topInset: Dp): Dp {
    val belowInset = windowSize.height - topInset - BottomSheetDefaults.largeScreenMarginBottom
    val belowMinPadding = windowSize.height - LargeScreenMinPaddingTop - BottomSheetDefaults.largeScreenMarginBottom
    val cap = if (min(windowSize.width, windowSize.height) >= 600.dp) LargeScreenMaxHeightSw600 else LargeScreenMaxHeight
    // Very short windows would otherwise produce a negative height.
    return minOf(belowInset, belowMinPadding, cap).coerceAtLeast(0.dp)
}

// Panel width spans six grid columns: 12 columns on expanded windows, 8 columns otherwise.
private fun couiPanelMaxWidth(windowSize: DpSize): Dp {
    val width = windowSize.width.value
    val height = windowSize.height.value
    // Compact widths have no cap.
    if (width < 600f) return Dp.Infinity
    // Twelve columns apply unless the window is tall portrait under 960 wide. For example, width
    // 1000 gives (1000 - 212) / 12 * 6 + 60 = 454 dp.
    if (width >= 840f && height >= 480f && !(height >= 900f && height > width && width < 960f)) {
        return Dp((width - 80f - 132f) / 12f * 6f + 60f)
    }
    return Dp((width - 48f - 56f) / 8f * 6f + 40f)
}

internal fun CoroutineScope.animateHandlePressDown(pressAlpha: Animatable<Float, *>) {
    launch { pressAlpha.animateTo(1f, tween(durationMillis = 200, easing = CouiEaseEasing)) }
}

internal fun CoroutineScope.animateHandlePressRelease(pressAlpha: Animatable<Float, *>) {
    launch { pressAlpha.animateTo(0f, tween(durationMillis = 200, easing = CouiEaseEasing)) }
}

@Composable
private fun DragHandleArea(dragHandleColor: Color) {
    val scope = rememberCoroutineScope()
    val pressAlpha = remember { Animatable(0f) }
    val press = COUITheme.colorScheme.press
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(BottomSheetDefaults.dragHandleShownHeight)
            .pointerHoverIcon(PointerIcon.Hand)
            .pointerInput(Unit) {
                awaitEachGesture {
                    // The press still shows when a child has already consumed the down event.
                    awaitFirstDown(requireUnconsumed = false)
                    scope.animateHandlePressDown(pressAlpha)
                    // The release runs after either an up or a cancellation, so the highlight
                    // never stays on.
                    waitForUpOrCancellation()
                    scope.animateHandlePressRelease(pressAlpha)
                }
            }
            .drawBehind { drawDragHandle(pressAlpha, dragHandleColor, press) },
    )
}
