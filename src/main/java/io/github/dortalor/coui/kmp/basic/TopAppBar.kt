package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.Easing
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.COUILayoutGrid

/** Sizes of [TopAppBar] and [SmallTopAppBar]. */
object TopAppBarDefaults {
    /** Height of a collapsed bar, and of [SmallTopAppBar]. */
    val collapsedHeight: Dp = 56.dp

    /** Height of an expanded bar, large title included. */
    val expandedHeight: Dp = 136.dp

    /** Space above the large title when no bottom margin places it. */
    val largeTitleTopPadding: Dp = 76.dp

    /** Space under the large title at the bottom of an expanded bar. */
    val largeTitleBottomPadding: Dp = 12.dp

    /** Space between the large title and the subtitle. */
    val subtitleMarginTop: Dp = 2.dp

    /** Space between the navigation icon and the title. */
    val navigationIconGap: Dp = 8.dp

    /** Space between the title and the action icons. */
    val actionIconGap: Dp = 8.dp

    /** The layout grid's margin for a window of this size, so the bar lines up with the content. */
    fun horizontalPadding(windowWidth: Dp, windowHeight: Dp): Dp =
        COUILayoutGrid.margin(windowWidth, windowHeight)
}

/** How the large title's shrinking is paced over the collapse. */
internal val CollapsingTitleEasing: Easing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)

/** Scale a fading large title ends at. */
internal const val FadedLargeTitleScale = 0.9f

/** Collapse fraction past which the single-line title replaces the large one. */
internal const val CollapsedTitleSwapFraction = 0.95f

/** How a changed title fades out and the new one in. */
internal val TitleCrossfadeSpec: AnimationSpec<Float> = tween(durationMillis = 200)

/** Measures the optional "glow" child to [width] x [height]. */
internal fun measureGlow(measurables: List<Measurable>, width: Int, height: Int): Placeable? =
    measurables.firstOrNull { it.layoutId == "glow" }?.measure(Constraints.fixed(width, height.coerceAtLeast(0)))

/**
 * A top bar whose large title collapses into a single-line title as [scrollBehavior]'s content
 * scrolls up. [suspendedInvisibleContent] is drawn behind the bar and the status bar, for example a
 * [io.github.dortalor.coui.kmp.blur.TopAppBarGlow].
 */
@Composable
fun TopAppBar(
    title: String,
    modifier: Modifier = Modifier,
    color: Color = COUITheme.colorScheme.backgroundWithCard,
    scrollBehavior: COUIScrollBehavior? = null,
    suspendedInvisibleContent: (@Composable BoxScope.() -> Unit)? = null,
) {
    val titleStyle = COUITheme.textStyles.headlineXS
    val largeTitleStyle = COUITheme.textStyles.displayS
    val statusBarInset = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val windowHeightPx = LocalWindowInfo.current.containerSize.height
    // The large title shrinks to the single-line title's size before the two swap.
    val collapsedTitleScale = if (titleStyle.fontSize.type == TextUnitType.Sp && largeTitleStyle.fontSize.type == TextUnitType.Sp) {
        titleStyle.fontSize.value / largeTitleStyle.fontSize.value
    } else {
        1f
    }
    val measurePolicy = remember(statusBarInset, windowHeightPx, collapsedTitleScale, scrollBehavior) {
        TopAppBarLayoutMeasurePolicy(
            statusBarInset = statusBarInset,
            windowHeightPx = windowHeightPx,
            titlePadding = Dp.Unspecified,
            navigationIconPadding = Dp.Unspecified,
            actionIconPadding = Dp.Unspecified,
            fadeLargeTitleOnCollapse = false,
            largeTitleBottomMargin = Dp.Unspecified,
            expandedHeight = TopAppBarDefaults.expandedHeight,
            updateHeightOffsetLimit = { limit -> scrollBehavior?.state?.heightOffsetLimit = -limit.toFloat() },
            scrolledOffset = { scrollBehavior?.state?.displayedHeightOffset ?: 0f },
            hideSubtitleOnCollapse = false,
            collapsedTitleScale = collapsedTitleScale,
            searchState = null,
        )
    }
    Layout(
        content = {
            if (suspendedInvisibleContent != null) {
                Box(Modifier.layoutId("glow"), content = suspendedInvisibleContent)
            }
            Box(Modifier.layoutId("navigationIcon"))
            Box(Modifier.layoutId("actionIcons"))
            Text(title, Modifier.layoutId("title"), color = COUITheme.colorScheme.labelPrimary, style = titleStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(title, Modifier.layoutId("largeTitle"), color = COUITheme.colorScheme.labelPrimary, style = largeTitleStyle)
            Box(Modifier.layoutId("bottomContent"))
        },
        modifier = modifier
            .fillMaxWidth()
            .background(color)
            .pointerInput(Unit, TopAppBarTapHandler)
            .windowInsetsPadding(WindowInsets.statusBars),
        measurePolicy = measurePolicy,
    )
}

/**
 * A single-line top bar of [TopAppBarDefaults.collapsedHeight]. It does not collapse;
 * [scrollBehavior] only tracks the content under it, for [suspendedInvisibleContent].
 */
@Composable
fun SmallTopAppBar(
    title: String,
    modifier: Modifier = Modifier,
    color: Color = COUITheme.colorScheme.backgroundWithCard,
    navigationIcon: @Composable () -> Unit = {},
    scrollBehavior: COUIScrollBehavior? = null,
    suspendedInvisibleContent: (@Composable BoxScope.() -> Unit)? = null,
) {
    // The bar has nothing to collapse, so the behavior keeps a zero height offset.
    scrollBehavior?.state?.heightOffsetLimit = 0f
    val statusBarInset = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val windowHeightPx = LocalWindowInfo.current.containerSize.height
    Layout(
        content = {
            if (suspendedInvisibleContent != null) {
                Box(Modifier.layoutId("glow"), content = suspendedInvisibleContent)
            }
            Box(Modifier.layoutId("navigationIcon")) { navigationIcon() }
            Text(title, Modifier.layoutId("title"), color = COUITheme.colorScheme.labelPrimary, style = COUITheme.textStyles.headlineXS, maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        modifier = modifier
            .fillMaxWidth()
            .background(color)
            .pointerInput(Unit, SmallTopAppBarTapHandler)
            .windowInsetsPadding(WindowInsets.statusBars),
    ) { measurables, constraints ->
        val height = TopAppBarDefaults.collapsedHeight.roundToPx()
        val padding = TopAppBarDefaults.horizontalPadding(constraints.maxWidth.toDp(), windowHeightPx.toDp()).roundToPx()
        val loose = constraints.copy(minWidth = 0, minHeight = 0)
        val icon = measurables.first { it.layoutId == "navigationIcon" }.measure(loose)
        val titleStart = if (icon.width > 0) padding + icon.width + TopAppBarDefaults.navigationIconGap.roundToPx() else padding
        val titlePlaceable = measurables.first { it.layoutId == "title" }
            .measure(loose.copy(maxWidth = (constraints.maxWidth - titleStart - padding).coerceAtLeast(0)))
        val statusBarInsetPx = statusBarInset.roundToPx()
        val glow = measureGlow(measurables, constraints.maxWidth, statusBarInsetPx + height)
        layout(constraints.maxWidth, height) {
            glow?.placeRelative(0, -statusBarInsetPx)
            icon.placeRelative(padding, (height - icon.height) / 2)
            titlePlaceable.placeRelative(titleStart, (height - titlePlaceable.height) / 2)
        }
    }
}
