/*
 * Renders a paged guide dialog on top of DialogContentLayout, showing one image/title/description
 * page at a time with skip and next/start buttons underneath. The panel reports its root bounds
 * upward through a shared Rect state, and OutsideTapBlocker reads that state to swallow gestures
 * that start outside the panel. Inside, one PagerState drives the pager, the indicator and
 * GuideButtonBar. The button bar turns scroll progress between the last two pages into a "merge"
 * value that fades the skip button, widens and recentres the primary button, and cross-fades its
 * labels through guideTextAlphas. Easing curves, fling timing and layout constants follow at the
 * end.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.ButtonDefaults
import io.github.dortalor.coui.kmp.basic.CouiButton
import io.github.dortalor.coui.kmp.basic.PageIndicator
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.effect.ContentButtonMaterialType
import io.github.dortalor.coui.kmp.effect.TouchMotion
import io.github.dortalor.coui.kmp.theme.COUITheme
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * 引导模式窗口：分页展示图片 / 标题 / 描述，底部为“跳过”与“下一步 / 开始使用”按钮。
 *
 * ```kotlin
 * popupHost(visible) { hostContent -> /* 宿主 popup */ }
 * ```
 *
 * - [popupHost] 承载弹窗内容；传入的 hostContent 已包裹点击外部拦截层。
 */
@Composable
fun GuideDialogContentLayout(
    show: Boolean,
    pages: List<GuideDialogPage>,
    onStart: () -> Unit,
    popupHost: @Composable (visible: Boolean, hostContent: @Composable () -> Unit) -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    onSkip: (() -> Unit)? = null,
    onNext: ((Int) -> Unit)? = null,
    onDismissRequest: (() -> Unit)? = null,
    skipText: String = GuideDialogDefaults.skipText,
    nextText: String = GuideDialogDefaults.nextText,
    startText: String = GuideDialogDefaults.startText,
    imageHeight: Dp = GuideDialogDefaults.imageHeight,
    imagePadding: PaddingValues = GuideDialogDefaults.imagePadding,
    colors: GuideDialogColors = GuideDialogDefaults.guideDialogColors(),
    backgroundColor: Color = DialogDefaults.backgroundColor(),
    enableWindowDim: Boolean = true,
    materialStroke: Boolean = false,
    onDismissFinished: (() -> Unit)? = null,
    topInset: Dp? = null,
) {
    // 面板在根坐标系中的范围，供点击外部拦截判定窗口区域。
    val guideDialogPanelBounds = remember { mutableStateOf(Rect.Zero) }
    // The bounds state is written from inside content and read by the blocker through a lambda, so
    // each gesture is tested against the latest panel rect rather than a value captured when the
    // blocker was composed.
    DialogContentLayout(
        show = show,
        titleColor = colors.titleColor,
        summaryColor = colors.descriptionColor,
        backgroundColor = backgroundColor,
        outsideMargin = DialogDefaults.outsideMargin,
        insideMargin = DialogDefaults.insideMargin,
        popupHost = { visible, hostContent ->
            popupHost(visible) {
                // The blocker sits between popupHost and hostContent and consumes outside touches
                // in the Initial pass, which runs before hostContent's own handlers see them.
                OutsideTapBlocker(
                    panelBounds = { guideDialogPanelBounds.value },
                    content = { hostContent() },
                )
            }
        },
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        topInset = topInset,
        materialStroke = materialStroke,
        content = {
            val onPanelBoundsChange = remember {
                { rect: Rect -> guideDialogPanelBounds.value = rect }
            }
            GuideDialogBody(
                pages = pages,
                onStart = onStart,
                onSkip = onSkip,
                onNext = onNext,
                skipText = skipText,
                nextText = nextText,
                startText = startText,
                imageHeight = imageHeight,
                imagePadding = imagePadding,
                colors = colors,
                onPanelBoundsChange = onPanelBoundsChange,
            )
        },
    )
}

/**
 * Builds the panel column: the pager, an indicator only when there are several pages, then the
 * button bar, all sharing one PagerState. The column's root bounds are passed to
 * onPanelBoundsChange on every global positioning pass.
 */
@Composable
private fun GuideDialogBody(
    pages: List<GuideDialogPage>,
    onStart: () -> Unit,
    onSkip: (() -> Unit)?,
    onNext: ((Int) -> Unit)?,
    skipText: String,
    nextText: String,
    startText: String,
    imageHeight: Dp,
    imagePadding: PaddingValues,
    colors: GuideDialogColors,
    onPanelBoundsChange: (Rect) -> Unit,
) {
    val pageCount = pages.size
    val hasPages = pageCount > 1
    // The count lambda captures the current pages.size. With zero pages the pager shows nothing
    // and the bar falls back to its single-button layout.
    val pagerState = rememberPagerState(pageCount = { pageCount })

    // Converts the 50.dp fling floor to pixels for the current density, for example 150 px at
    // density 3.
    val flingVelocityPx = with(LocalDensity.current) {
        GuideMinFlingVelocity.toPx()
    }

    // The fling behavior is rebuilt only when the pager state or the pixel threshold changes, so
    // it survives ordinary recompositions.
    val flingBehavior = remember(pagerState, flingVelocityPx) {
        GuideFlingBehavior(pagerState, flingVelocityPx)
    }

    // Remembering the callback wrapper keeps the modifier lambda stable. boundsInRoot uses the
    // same root space into which OutsideTapBlocker converts its tap positions.
    val onGloballyPositioned = remember(onPanelBoundsChange) {
        { coordinates: LayoutCoordinates -> onPanelBoundsChange(coordinates.boundsInRoot()) }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned(onGloballyPositioned),
    ) {
        // Swiping is disabled when there is only one page.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                // 高度随页面内容自适应。
                .weight(1f, fill = false),
            verticalAlignment = Alignment.Top,
            flingBehavior = flingBehavior,
            userScrollEnabled = hasPages,
        ) { page ->
            GuidePage(
                page = pages[page],
                imageHeight = imageHeight,
                imagePadding = imagePadding,
                colors = colors,
            )
        }
        // With an indicator the gaps are 16dp above it and 20dp below; a single page gets one 20dp
        // gap above the buttons.
        Spacer(Modifier.height(if (hasPages) PagerMarginBottom else PagerMarginBottomSingle))
        // 单页时不显示页面指示器。
        if (hasPages) {
            PageIndicator(
                pagerState = pagerState,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
            Spacer(Modifier.height(IndicatorMarginBottom))
        }
        GuideButtonBar(
            pagerState = pagerState,
            pageCount = pageCount,
            skipText = skipText,
            nextText = nextText,
            startText = startText,
            onStart = onStart,
            // 未传 onSkip 时，跳过等同于开始使用。
            onSkip = onSkip ?: onStart,
            onNext = onNext,
        )
        // Bottom padding is 8dp + 8dp = 16dp below the buttons.
        Spacer(Modifier.height(ButtonBarMarginBottom + CustomPanelPaddingBottom))
    }
}

/**
 * Each page scrolls vertically on its own, using its own ScrollState, so long text never grows the
 * pager beyond its weighted height. Null images and null or blank titles and descriptions are left
 * out entirely.
 */
@Composable
private fun GuidePage(
    page: GuideDialogPage,
    imageHeight: Dp,
    imagePadding: PaddingValues,
    colors: GuideDialogColors,
) {
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .dialogFadingEdges(scrollState, DialogDefaults.scrollFadeLength)
            .verticalScroll(scrollState),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The image fills the padded width at a fixed height and is cropped to fit.
        page.image?.let { painter ->
            Image(
                painter = painter,
                contentDescription = page.imageContentDescription,
                modifier = Modifier
                    .padding(imagePadding)
                    .fillMaxWidth()
                    .height(imageHeight),
                contentScale = ContentScale.Crop,
            )
        }
        page.title?.takeIf { it.isNotBlank() }?.let { title ->
            Text(
                text = title,
                modifier = Modifier
                    .padding(top = TitleMarginTop, bottom = TitleMarginBottom)
                    .padding(horizontal = TextPaddingHorizontal),
                color = colors.titleColor,
                fontWeight = TitleFontWeight,
                textAlign = TextAlign.Center,
                style = COUITheme.textStyles.headlineS,
            )
        }
        page.description?.takeIf { it.isNotBlank() }?.let { description ->
            Text(
                text = description,
                modifier = Modifier.padding(horizontal = TextPaddingHorizontal),
                color = colors.descriptionColor,
                textAlign = TextAlign.Center,
                style = COUITheme.textStyles.bodyS,
            )
        }
    }
}

/**
 * Lays out skip and primary buttons with a custom MeasurePolicy. merge follows scroll progress
 * toward the last page; nextAlpha and startAlpha hold the two primary labels' opacities.
 */
@Composable
private fun GuideButtonBar(
    pagerState: PagerState,
    pageCount: Int,
    skipText: String,
    nextText: String,
    startText: String,
    onStart: () -> Unit,
    onSkip: () -> Unit,
    onNext: ((Int) -> Unit)?,
) {
    val hasPages = pageCount > 1
    val scope = rememberCoroutineScope()
    val useMaterial = LocalDialogMaterial.current

    // merge：0 为非末页的常态，1 为末页；0.2 起主按钮开始变宽，0.6 时跳过按钮完全隐去。
    val merge = remember { Animatable(0f, visibilityThreshold = 0.001f) }
    // Start state for a non-last page: the "next" label is opaque and the "start" label hidden.
    // The values are read in graphicsLayer for drawing and in composition for the semantics label.
    val nextAlpha = remember { mutableFloatStateOf(1f) }
    val startAlpha = remember { mutableFloatStateOf(0f) }

    // Used by nextClick to ignore taps while the user is dragging the pager.
    val isDragging by pagerState.interactionSource.collectIsDraggedAsState()

    // The remembered click lambdas read these delegates when invoked, so they always call the
    // latest callbacks without being recreated.
    val currentOnStart by rememberUpdatedState(onStart)
    val currentOnSkip by rememberUpdatedState(onSkip)
    val currentOnNext by rememberUpdatedState(onNext)

    // Restarts whenever the pager state or page count changes. With one page or none it exits at
    // once, leaving merge at 0.
    LaunchedEffect(pagerState, pageCount) {
        if (pageCount <= 1) {
            return@LaunchedEffect
        }
        // 倒数第二页到末页之间的滚动进度，经缓动后作为 merge 目标值。
        snapshotFlow {
            // Example with 4 pages: position 2.5 (halfway from page 2 to page 3) gives 0.5, which
            // this symmetric curve maps to 0.5. Any position ≤ 2 gives 0 and any position ≥ 3
            // gives 1.
            val position = pagerState.currentPage + pagerState.currentPageOffsetFraction
            PageScrollEasing.transform((position - (pageCount - 2)).coerceIn(0f, 1f))
        }.collectLatest { m ->
            val fromLast = pagerState.settledPage == pageCount - 1
            guideTextAlphas(if (fromLast) 1f - m else m, fromLast, nextAlpha, startAlpha)
            // collectLatest cancels an unfinished spring when a new scroll value arrives, so merge
            // keeps retargeting from its current value. The label alphas, by contrast, update
            // immediately.
            merge.animateTo(m, MergeSpring)
        }
    }

    // Single page: starts. While dragging: does nothing. Otherwise it starts when the "start"
    // label currently dominates, or else reports the next index through onNext and then animates
    // there with the 650 ms ProgramScrollSpec.
    val nextClick: () -> Unit = remember(pagerState, hasPages) {
        {
            if (!hasPages) {
                currentOnStart()
            } else if (!isDragging) {
                // The labels cross where (0.85 − f)/0.35 = (f − 0.5)/0.5, at f ≈ 0.706. Below that
                // the button still acts as "next".
                if (startAlpha.floatValue > nextAlpha.floatValue) {
                    currentOnStart()
                } else {
                    // Clamping keeps the target on the last page if a tap arrives there before the
                    // label has flipped.
                    val next = (pagerState.currentPage + 1).coerceAtMost(pagerState.pageCount - 1)
                    currentOnNext?.invoke(next)
                    scope.launch {
                        pagerState.animateScrollToPage(next, animationSpec = ProgramScrollSpec)
                    }
                }
            }
        }
    }

    // merge.value is snapshot state read during measurement, so every merge animation frame
    // remeasures and repositions the buttons without recomposing.
    val measurePolicy = remember(hasPages, merge) {
        MeasurePolicy { measurables, constraints ->
            val full = constraints.maxWidth
            val gapPx = ButtonSpacing.roundToPx()

            // 单页：仅一个按钮，占满整行。
            if (!hasPages) {
                // In single-page mode measurables[0] is the primary button, because the skip
                // button is not emitted.
                val p = measurables[0].measure(Constraints(minWidth = full, maxWidth = full))
                return@MeasurePolicy layout(full, p.height) { p.placeRelative(0, 0) }
            }

            val m = merge.value
            // Example: full = 1000 px, gap = 24 px gives secondary = 488. primary stays 488 until
            // m = 0.2, is 744 at m = 0.6, and reaches 488 + 512 = 1000 at m = 1, which is the full
            // width whenever full − gap is even.
            val secondary = max(0, (full - gapPx) / 2)
            // 主按钮宽度从半行逐渐增至整行。
            val primary = (secondary + (secondary + gapPx) * ((m - WIDTH_CHANGE_START_PROGRESS) / 0.8f).coerceIn(0f, 1f)).roundToInt()

            val skip = measurables[0].measure(Constraints(minWidth = secondary, maxWidth = secondary))
            val main = measurables[1].measure(Constraints(minWidth = primary, maxWidth = primary))
            // The row is as tall as the taller button, and both buttons are centred vertically
            // within it.
            val height = max(skip.height, main.height)

            layout(full, height) {
                // From m ≥ 0.6 the skip button is left unplaced, so it is neither drawn nor
                // hit-tested.
                if (skipAlpha(m) > 0f) skip.placeRelative(0, (height - skip.height) / 2)
                // 主按钮中心由右半区中心移向整行中心。
                val primaryLeft = gapPx + secondary + secondary / 2f
                val primaryRight = full / 2f
                // With the numbers above, primaryLeft = 756 (the centre of the right half) and
                // primaryRight = 500. At m = 0.5, cx = 628; the width is 488 + 512·0.375 = 680, so
                // the left edge is 288.
                val cx = primaryLeft + m * (primaryRight - primaryLeft)
                main.placeRelative((cx - main.width / 2f).roundToInt(), (height - main.height) / 2)
            }
        }
    }

    // Child order must match the measure policy: skip is measurable 0 and primary is measurable 1
    // when there are several pages, and primary alone is measurable 0 otherwise.
    Layout(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = ButtonBarPaddingHorizontal),
        content = {
            if (hasPages) {
                // skipAlpha is exactly 1 only when merge ≤ 0, so any progress into the last-page
                // transition makes the button ignore taps.
                GuideButton(
                    // 跳过按钮完全可见时才响应点击。
                    onClick = { if (skipAlpha(merge.value) == 1f) currentOnSkip() },
                    primary = false,
                    material = useMaterial,
                    modifier = Modifier.graphicsLayer { alpha = skipAlpha(merge.value) },
                ) {
                    Text(
                        skipText,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = COUITheme.textStyles.buttonL,
                    )
                }
            }
            GuideButton(
                onClick = nextClick,
                primary = true,
                material = useMaterial,
            ) {
                if (hasPages) {
                    // Reading both alphas here recomposes the label whenever they change, so
                    // accessibility announces whichever text is more opaque.
                    val desc = if (startAlpha.floatValue > nextAlpha.floatValue) startText else nextText
                    // 两段文字叠放并交叉淡入淡出，无障碍描述取当前占优的一段。
                    Box(
                        modifier = Modifier.clearAndSetSemantics { contentDescription = desc },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            nextText,
                            modifier = Modifier.graphicsLayer { alpha = nextAlpha.floatValue },
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = COUITheme.textStyles.buttonL,
                        )
                        Text(
                            startText,
                            modifier = Modifier.graphicsLayer { alpha = startAlpha.floatValue },
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = COUITheme.textStyles.buttonL,
                        )
                    }
                } else {
                    // A single page shows only the start label, and its click always calls
                    // onStart.
                    Text(
                        startText,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = COUITheme.textStyles.buttonL,
                    )
                }
            }
        },
        measurePolicy = measurePolicy,
    )
}

/**
 * Maps primary and secondary roles to their color sets and, when material is on, to the matching
 * drawable material. minWidth 0 lets the bar's fixed measured widths apply even below the button's
 * usual minimum.
 */
@Composable
private fun GuideButton(
    onClick: () -> Unit,
    primary: Boolean,
    material: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val colors = if (primary) {
        ButtonDefaults.buttonColorsPrimary()
    } else {
        ButtonDefaults.buttonColors()
    }
    CouiButton(
        onClick = onClick,
        colors = colors,
        materialType = if (!material) {
            null
        } else if (primary) {
            ContentButtonMaterialType.DrawablePrimary
        } else {
            ContentButtonMaterialType.DrawableSecondary
        },
        modifier = modifier,
        minWidth = 0.dp,
        minHeight = ButtonDefaults.minHeight,
    ) {
        content()
    }
}

/**
 * 根据过渡进度计算“下一步”与“开始使用”两段文字的透明度。
 * [fromLast] 为 true 时表示从末页往回过渡，两者的角色互换。
 */
internal fun guideTextAlphas(
    fraction: Float,
    fromLast: Boolean,
    nextAlpha: MutableFloatState,
    startAlpha: MutableFloatState,
) {
    // fadeOut is 1 up to fraction 0.5, then falls linearly to 0 at 0.85. For example, fraction 0.7
    // gives 0.43.
    val fadeOut = if (fraction > TEXT_FADE_START_PROGRESS) {
        ((TEXT_FADE_END_PROGRESS - fraction) / TEXT_FADE_RANGE).coerceIn(0f, 1f)
    } else {
        1f
    }
    // fadeIn rises linearly from 0 at 0.5 to 1 at 1.0. For example, 0.75 gives 0.5 and 0.7 gives
    // 0.4.
    val fadeIn = ((fraction - TEXT_FADE_START_PROGRESS) / (1f - TEXT_FADE_START_PROGRESS)).coerceIn(0f, 1f)
    if (fromLast) {
        nextAlpha.floatValue = fadeIn
        startAlpha.floatValue = fadeOut
    } else {
        nextAlpha.floatValue = fadeOut
        startAlpha.floatValue = fadeIn
    }
    // Whenever one label is fully opaque, the other is forced to 0, so an opaque label is never
    // overlaid by any trace of the other.
    if (startAlpha.floatValue == 1f) {
        nextAlpha.floatValue = 0f
        return
    }
    if (nextAlpha.floatValue == 1f) {
        startAlpha.floatValue = 0f
    }
}

/**
 * Returns 1 at merge ≤ 0, 0.5 at 0.3 and 0 from 0.6 upward.
 */
private fun skipAlpha(merge: Float): Float =
    ((SECONDARY_BUTTON_ALPHA_END_PROGRESS - merge) / SECONDARY_BUTTON_ALPHA_END_PROGRESS).coerceIn(0f, 1f)

/**
 * 铺满宿主的拦截层：按下点落在面板范围之外时，消费整段手势，使点击外部不产生效果。
 */
@Composable
private fun OutsideTapBlocker(
    panelBounds: () -> Rect,
    content: @Composable () -> Unit,
) {
    // origin holds this box's root position, which turns local pointer positions into root
    // coordinates comparable with the panel bounds.
    val origin = remember { OriginHolder() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { origin.value = it.positionInRoot() }
            .pointerInput(Unit) {
                awaitEachGesture {
                    // The Initial pass with requireUnconsumed = false sees every down before any
                    // child handles it, even one already consumed.
                    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                    // A down inside the panel is left untouched, so the gesture reaches the dialog
                    // content as usual.
                    if (!panelBounds().contains(down.position + origin.value)) {
                        down.consume()
                        // Every later event is consumed until all pointers are up, so moves and
                        // the release of an outside gesture are swallowed as well.
                        while (true) {
                            val event = awaitPointerEvent(PointerEventPass.Initial)
                            event.changes.forEach { it.consume() }
                            if (event.changes.none { it.pressed }) break
                        }
                    }
                }
            },
    ) {
        content()
    }
}

/**
 * 根据位移与速度计算惯性滑动时长；速度超过阈值的部分按平方根压缩。
 */
internal fun guideFlingDurationMillis(
    distance: Float,
    velocity: Float
): Int {
    // Velocity above 2500 is compressed: at 4000, sqrt(1500·1000) + 2500 ≈ 3724.7. At 10000 the
    // excess is capped at 6000, giving ≈ 4949.5.
    var adjustedVelocity = abs(velocity)
    if (adjustedVelocity > GUIDE_FLING_VELOCITY_THRESHOLD) {
        adjustedVelocity = min(
            adjustedVelocity,
            sqrt(min(GUIDE_FLING_MAX_EXCESS, adjustedVelocity - GUIDE_FLING_VELOCITY_THRESHOLD) * 1000.0f) +
                GUIDE_FLING_VELOCITY_THRESHOLD
        )
    }
    // Example: distance 1000 at adjusted velocity 3724.7 gives ceil(2000/3724.7·1000) = 537 ms.
    // Zero velocity falls back to the 500 ms minimum.
    val rawDuration = if (adjustedVelocity > 0f) {
        ceil(abs(distance) * GUIDE_FLING_TIME_IN_VELOCITY_RATIO / adjustedVelocity * 1000.0f).toInt()
    } else {
        GUIDE_FLING_MIN_DURATION_MILLIS
    }
    // Results are clamped to 500–1000 ms. For example, distance 1500 at velocity 2000 gives 1500
    // ms and is clamped to 1000 ms.
    return rawDuration.coerceIn(
        GUIDE_FLING_MIN_DURATION_MILLIS,
        GUIDE_FLING_MAX_DURATION_MILLIS
    )
}

private const val GUIDE_FLING_MAX_DURATION_MILLIS = 1_000
private const val GUIDE_FLING_MAX_EXCESS = 6_000.0f
private const val GUIDE_FLING_MIN_DURATION_MILLIS = 500
private const val GUIDE_FLING_TIME_IN_VELOCITY_RATIO = 2.0f
private const val GUIDE_FLING_VELOCITY_THRESHOLD = 2_500.0f
internal const val GUIDE_SETTLE_DURATION_UNIT_MILLIS = 300f
internal const val GUIDE_SETTLE_MAX_DURATION_MILLIS = 2_000

// 跳过按钮在 merge 达到该值时完全隐去。
private const val SECONDARY_BUTTON_ALPHA_END_PROGRESS = 0.6f
/**
 * TEXT_FADE_RANGE must equal TEXT_FADE_END_PROGRESS − TEXT_FADE_START_PROGRESS (0.35) so that
 * fadeOut reaches exactly 0 at the end point.
 */
private const val TEXT_FADE_END_PROGRESS = 0.85f
private const val TEXT_FADE_RANGE = 0.35f
private const val TEXT_FADE_START_PROGRESS = 0.5f

// 主按钮在 merge 达到该值后开始变宽。
private const val WIDTH_CHANGE_START_PROGRESS = 0.2f

private val TitleMarginTop = 24.dp
private val TitleMarginBottom = 6.dp
private val TextPaddingHorizontal = 24.dp
private val TitleFontWeight = FontWeight(550)
private val PagerMarginBottom = 16.dp
private val PagerMarginBottomSingle = 20.dp
private val IndicatorMarginBottom = 20.dp
private val ButtonBarPaddingHorizontal = 16.dp
private val ButtonSpacing = 8.dp
private val ButtonBarMarginBottom = 8.dp
private val CustomPanelPaddingBottom = 8.dp

/**
 * The control points are point-symmetric, so the curve maps 0.5 to 0.5 and eases equally at both
 * ends.
 */
private val PageScrollEasing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)

internal val MergeSpring: SpringSpec<Float> = TouchMotion.spring(0.15f, 0f, 0.001f)

// 临界阻尼弹簧的阶跃响应，归一化使 t = 1 时恰为 1。
internal val GuideSpringEasing: Easing = Easing { fraction ->
    fun raw(omega: Double, t: Double): Double = 1.0 - (omega * t + 1.0) * exp(-omega * t)
    (raw(10.471975511965978, fraction.toDouble()) / raw(10.471975511965978, 1.0)).toFloat()
}

/**
 * This fixed 650 ms tween is used only for page changes triggered by the next button, not for user
 * flings.
 */
internal val ProgramScrollSpec: TweenSpec<Float> =
    tween(durationMillis = 650, easing = GuideSpringEasing)

/**
 * Fling velocity floor, converted to pixels in GuideDialogBody.
 */
private val GuideMinFlingVelocity = 50.dp

// 五次方缓出。
internal val QuinticEasing: Easing = Easing { fraction ->
    val t = fraction - 1f
    // Computes 1 + (f − 1)^5. For example, f = 0.5 gives 0.96875, so most of the motion happens
    // early.
    t * t * t * t * t + 1f
}
