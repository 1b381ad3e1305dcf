/*
 * Draws a row of page dots on a Canvas, with the current page given as a fractional page index.
 * Both public PageIndicator overloads pass PageIndicatorLayout a position lambda. The pager
 * overload reads PagerState directly, and the explicit overload first runs its value through an
 * Animatable. PageIndicatorLayout keeps one PageIndicatorModel per density and gives it the page
 * count. It sizes the canvas from the model's visible width and reads the position inside the draw
 * block. It also maps tap x-coordinates back to page indexes through the model. The ease and
 * argbEvaluate helpers supply curve shaping and gamma-aware colour blending.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import kotlinx.coroutines.launch
import kotlin.math.floor
import kotlin.math.pow

private val PageIndicatorEase = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)

internal const val COLOR_FACTOR_THRESHOLD = 0.05f
private const val MOVE_FACTOR_THRESHOLD = 0.005f

private const val POSITION_SPRING_STIFFNESS = 1500f
/**
 * The spring animation counts as finished once it is within 0.005 of a page from its target.
 */
private const val POSITION_VISIBILITY_THRESHOLD = 0.005f

internal const val MAX_VISIBLE_DOTS = 6

@Composable
fun PageIndicator(
    pagerState: PagerState,
    modifier: Modifier = Modifier,
    pageCount: Int = pagerState.pageCount,
    dotClickable: Boolean = true,
    colors: PageIndicatorColors = PageIndicatorDefaults.colors(),
    onDotClick: ((Int) -> Unit)? = null
) {
    val coroutineScope = rememberCoroutineScope()
    // Holding the callback in updated state lets the tap handler call the latest onDotClick even
    // when the lambda passed in changes between recompositions.
    val currentOnDotClick = rememberUpdatedState(onDotClick)

    // Without a custom handler, a dot tap scrolls the pager to that page.
    val dotClickHandler: ((Int) -> Unit)? = if (dotClickable) {
        { targetPage: Int ->
            val customClick = currentOnDotClick.value
            if (customClick != null) {
                customClick(targetPage)
            } else {
                // animateScrollToPage suspends, so it runs in the composition's coroutine scope
                // and is cancelled if this composable leaves the composition.
                coroutineScope.launch { pagerState.animateScrollToPage(targetPage) }
            }
        }
    } else {
        null
    }

    // The lambda is read inside the Canvas draw block, so scrolling only triggers redraws. For
    // example, page 2 with offset 0.3 gives position 2.3.
    PageIndicatorLayout(
        pageCount = pageCount,
        position = { pagerState.currentPage + pagerState.currentPageOffsetFraction },
        onDotClick = dotClickHandler,
        colors = colors,
        modifier = modifier
    )
}

@Composable
fun PageIndicator(
    pageCount: Int,
    currentPage: Int,
    modifier: Modifier = Modifier,
    currentPageOffsetFraction: Float = 0f,
    animated: Boolean = true,
    colors: PageIndicatorColors = PageIndicatorDefaults.colors(),
    onDotClick: ((Int) -> Unit)? = null
) {
    val targetPosition = currentPage + currentPageOffsetFraction
    // The remember has no key, so targetPosition sets only the first value; later targets arrive
    // through the LaunchedEffect below.
    val animatablePosition = remember {
        Animatable(targetPosition, POSITION_VISIBILITY_THRESHOLD)
    }

    // A change in target or animated restarts the effect, which cancels any animation still
    // running.
    LaunchedEffect(targetPosition, animated) {
        // Animate only on settled page changes; follow intermediate offsets directly.
        if (animated && currentPageOffsetFraction == 0f) {
            animatablePosition.animateTo(
                targetValue = targetPosition,
                animationSpec = spring(
                    dampingRatio = 1f,
                    stiffness = POSITION_SPRING_STIFFNESS
                )
            )
        } else {
            // Snapping makes the dot follow drag offsets exactly, and it also stops a spring that
            // is still moving.
            animatablePosition.snapTo(targetPosition)
        }
    }

    PageIndicatorLayout(
        pageCount = pageCount,
        position = { animatablePosition.value },
        onDotClick = onDotClick,
        colors = colors,
        modifier = modifier
    )
}

@Composable
fun PageIndicatorLayout(
    pageCount: Int,
    position: () -> Float,
    onDotClick: ((Int) -> Unit)?,
    colors: PageIndicatorColors,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current

    // Dot sizes are converted to pixels here, so the model is rebuilt only when density changes.
    val model = remember(density) {
        with(density) {
            PageIndicatorModel(
                PageIndicatorDefaults.DotSize.toPx(),
                PageIndicatorDefaults.MediumDotSize.toPx(),
                PageIndicatorDefaults.SmallDotSize.toPx(),
                PageIndicatorDefaults.DotSpacing.toPx()
            )
        }
    }

    // This runs on every recomposition, so the model follows changes to pageCount.
    model.setDotsCount(pageCount)

    val currentOnDotClick = rememberUpdatedState(onDotClick)

    val contentWidth = with(density) { model.visibleWidth().toDp() }

    val canvasModifier = modifier.size(width = contentWidth, height = PageIndicatorDefaults.DotSize)

    val interactiveModifier = if (onDotClick != null) {
        // Gesture detection restarts only when the model or layout direction changes; callback
        // changes are picked up through currentOnDotClick instead.
        Modifier.pointerInput(model, layoutDirection) {
            detectTapGestures { offset ->
                val isRtl = layoutDirection == LayoutDirection.Rtl
                val clickedIndex = model.clickedDotIndex(offset.x, isRtl)
                // A negative index means the tap did not land on any dot, so it is ignored.
                if (clickedIndex >= 0) {
                    currentOnDotClick.value?.invoke(clickedIndex)
                }
            }
        }
    } else {
        Modifier
    }

    Canvas(modifier = canvasModifier.then(interactiveModifier)) {
        val pos = position()
        // floor, unlike toInt, keeps progress in the range 0 to 1 for negative positions. For
        // example, -0.2 gives index -1 and progress 0.8, and 2.3 gives index 2 and progress 0.3.
        val fromIndex = floor(pos).toInt()
        val progressToNext = pos - fromIndex

        model.setCurrentPosition(fromIndex, progressToNext)

        val isRtl = layoutDirection == LayoutDirection.Rtl
        model.draw(
            this,
            colors,
            isRtl
        )
    }
}

/**
 * The input is clamped to 0 to 1 before the symmetric ease-in-out curve is applied.
 */
internal fun ease(fraction: Float): Float {
    return PageIndicatorEase.transform(fraction.coerceIn(0f, 1f))
}

/**
 * Raising a channel to the power 2.2 approximates the conversion from gamma-encoded to linear
 * light.
 */
private fun toLinear(c: Float): Float = c.toDouble().pow(2.2).toFloat()

private fun toGamma(c: Float): Float = c.coerceIn(0f, 1f).toDouble().pow(1.0 / 2.2).toFloat()

// Blends RGB in linear light (gamma 2.2) and alpha directly.
internal fun argbEvaluate(fraction: Float, start: Color, end: Color): Color {
    // Blending red halfway from 0 to 1 gives 0.5 in linear light, which becomes about 0.73 after
    // conversion back, brighter than a naive midpoint of 0.5.
    val r = toGamma(
        toLinear(start.red) + (toLinear(end.red) - toLinear(start.red)) * fraction
    )
    val g = toGamma(
        toLinear(start.green) + (toLinear(end.green) - toLinear(start.green)) * fraction
    )
    val b = toGamma(
        toLinear(start.blue) + (toLinear(end.blue) - toLinear(start.blue)) * fraction
    )
    // Alpha is interpolated without gamma conversion and clamped to the range 0 to 1 when the
    // colour is built.
    val a = start.alpha + (end.alpha - start.alpha) * fraction
    return Color(
        red = r,
        green = g,
        blue = b,
        alpha = a.coerceIn(0f, 1f)
    )
}
