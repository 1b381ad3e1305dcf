/*
 * Draws a bottom navigation bar whose row of items can collapse away, slide or fade between item
 * sets, and show badges. Both public NavigationBar overloads hand off to NavigationBarContainer;
 * the generic one also keeps a NavigationBarMenuSwitch, feeds each new targetState to it and
 * builds the items from its displayed value. The container shrinks its reported height with an
 * Animatable, picks row padding from the window size, and adds a spacer for the bottom insets that
 * consumes touches. It also provides the display mode, tooltip anchor container and wide-layout
 * flag as composition locals, which NavigationBarItem reads to choose its layout.
 * NavigationBarItemIcon sizes itself to the icon alone and hangs any badge off the icon's top-end
 * corner.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.captionBar
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.Platform
import io.github.dortalor.coui.kmp.utils.platform

import kotlin.math.roundToInt

/**
 * Read by NavigationBarItem to pick one of its four layouts; NavigationBarContainer provides the
 * mode given to NavigationBar, so an item composed outside a bar falls back to IconAndText.
 */
val LocalNavigationBarDisplayMode = compositionLocalOf { NavigationBarDisplayMode.IconAndText }
/**
 * Unlike the mode local, this is a static local, so a change recomposes the whole provided subtree
 * rather than only its readers; it defaults to false outside a bar.
 */
private val LocalNavigationBarWideLayout = staticCompositionLocalOf { false }

/**
 * 高级导航栏 (NavigationBar)。
 *
 * 此组件提供了具有关联导航项的横向栏以作为应用程序的导航目标。它们可以在屏幕底部常规展示，或被侧边栏等其他组件替代。
 *
 * 此版本支持通过 [visible] 参数控制显隐，并支持 [showDivider] 和窗口 Inset 适配。
 *
 * @param modifier 应用于导航栏的 [Modifier]。
 * @param visible 控制导航栏的可见性。
 * @param color 导航栏的背景色。
 * @param showDivider 是否在顶部显示分割线。
 * @param defaultWindowInsetsPadding 是否自动应用窗口底部安全区 (Inset) 填充。
 * @param content 包含 [NavigationBarItem] 的 Row 内容。
 */
@Composable
fun NavigationBar(
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    color: Color = NavigationBarDefaults.color(),
    showDivider: Boolean = true,
    defaultWindowInsetsPadding: Boolean = true,
    mode: NavigationBarDisplayMode = NavigationBarDisplayMode.IconAndText,
    content: @Composable RowScope.() -> Unit,
) {
    // No itemsModifier is passed, so the item row gets neither the clip nor the switch animation
    // layer.
    NavigationBarContainer(
        modifier = modifier,
        visible = visible,
        color = color,
        showDivider = showDivider,
        defaultWindowInsetsPadding = defaultWindowInsetsPadding,
        mode = mode,
        content = content,
    )
}

/**
 * 带动画切换功能的高级导航栏 (NavigationBar)。
 *
 * 此版本引入了 [targetState] 参数，允许开发者响应状态（如用户登录状态）的变化，对导航栏的内容进行自动化的 Slide 和 Fade 动画切换。
 *
 * @param T [targetState] 的类型。
 * @param targetState 目标的状态值，Composable 的 `content` lambda 将使用此值来决定显示哪些 [NavigationBarItem]s。
 * @param modifier 应用于导航栏的 [Modifier]。
 * @param visible 控制导航栏的可见性。
 * @param color 导航栏的背景色。
 * @param showDivider 是否在顶部显示分割线。
 * @param defaultWindowInsetsPadding 是否自动应用窗口底部安全区 (Inset) 填充。
 * @param content 一个将 [targetState] 作为参数并返回 [NavigationBarItem]s 的 lambda。
 */
@Composable
fun <T> NavigationBar(
    targetState: T,
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    color: Color = NavigationBarDefaults.color(),
    showDivider: Boolean = true,
    defaultWindowInsetsPadding: Boolean = true,
    mode: NavigationBarDisplayMode = NavigationBarDisplayMode.IconAndText,
    content: @Composable RowScope.(T) -> Unit,
) {
    // The switch object is created once, seeded with the first targetState; later values reach it
    // only through switchTo below, and the same instance survives recomposition.
    val nbms = remember { NavigationBarMenuSwitch(targetState) }
    // Keyed on targetState, so each new value cancels the previous effect's coroutine before
    // switchTo runs with the new value.
    LaunchedEffect(targetState) { nbms.switchTo(targetState) }

    NavigationBarContainer(
        modifier = modifier,
        itemsModifier =
            Modifier.clipToBounds().graphicsLayer {
                // The graphicsLayer block runs in the layer phase, so animated values read here
                // update the row's layer without rebuilding the items.
                alpha = nbms.alpha.value
                // The offset is a fraction of the row height: 0.5 on a 112 px row moves it down 56
                // px, and the clipToBounds before the layer hides whatever is pushed outside the
                // row.
                translationY = nbms.offset.value * size.height
            },
        visible = visible,
        color = color,
        showDivider = showDivider,
        defaultWindowInsetsPadding = defaultWindowInsetsPadding,
        mode = mode,
    ) {
        // Items are built from nbms.displayed rather than targetState, so the row shows whatever
        // value the switch object currently exposes.
        content(nbms.displayed)
    }
}

/**
 * 高级导航栏的通用容器实现。
 */
@Composable
private fun NavigationBarContainer(
    modifier: Modifier = Modifier,
    itemsModifier: Modifier = Modifier,
    visible: Boolean = true,
    color: Color = NavigationBarDefaults.color(),
    showDivider: Boolean = true,
    defaultWindowInsetsPadding: Boolean = true,
    mode: NavigationBarDisplayMode = NavigationBarDisplayMode.IconAndText,
    content: @Composable RowScope.() -> Unit,
) {
    // 1. 底部 caption bar Inset 动画
    val bottomPadding = WindowInsets.captionBar
        .only(WindowInsetsSides.Bottom)
        .asPaddingValues()
        .calculateBottomPadding().let { if (it > 0.dp) it else 0.dp }

    // Smooths changes in the caption-bar bottom inset over 300 ms; it is read only inside the
    // bottom Spacer's layout block, so each frame triggers a relayout of that Spacer.
    val animatedBottomPadding by animateDpAsState(
        targetValue = bottomPadding,
        animationSpec = tween(300)
    )

    // 2. 可见性动画：0f 是完全显示，1f 是完全隐藏
    //    初始值跟随 visible
    val visibilityProgress = remember { Animatable(if (visible) 0f else 1f) }

    // Restarts when visible changes; animateTo cancels any animation still running and starts from
    // the current value, so toggling mid-way reverses from the current height.
    LaunchedEffect(visible) {
        // 如果是显示 (visible=true)，目标值是 0f
        // 如果是隐藏 (visible=false)，目标值是 1f (高度收起)
        val targetValue = if (visible) 0f else 1f

        // visibilityProgress is only ever animated between 0f and 1f, which keeps the height
        // multiplier in the Column's layout block between 0 and 1.
        visibilityProgress.animateTo(
            targetValue = targetValue,
            animationSpec = if (visible) {
                // Showing uses ShowDurationMillis with the decelerating curve, so the bar grows
                // fast and settles slowly.
                tween(NavigationBarDefaults.ShowDurationMillis, easing = NavigationBarShowEasing)
            } else {
                // Hiding uses HideDurationMillis with the accelerating curve, so the bar starts
                // slowly and speeds up as it collapses.
                tween(NavigationBarDefaults.HideDurationMillis, easing = NavigationBarHideEasing)
            }
        )
    }

    // The same container instance is attached to the Column below and provided to the items
    // through LocalTooltipAnchorContainer, linking the items to this bar.
    val container = rememberTooltipAnchorContainer(TooltipAnchorType.Navigation)
    val containerDpSize = LocalWindowInfo.current.containerDpSize
    // Only this width test drives the items' side-by-side layout; the landscape test below affects
    // padding alone.
    val wideLayout = containerDpSize.width >= NavigationBarDefaults.WideLayoutBreakpoint
    // For example, a landscape window narrower than WideLayoutBreakpoint still gets
    // HorizontalPaddingWide, but its items keep the stacked layout because wideLayout is false.
    val horizontalPadding = if (
        wideLayout || containerDpSize.width > containerDpSize.height
    ) {
        NavigationBarDefaults.HorizontalPaddingWide
    } else {
        NavigationBarDefaults.HorizontalPadding
    }

    // The custom layout step comes before fillMaxWidth and background, so the background is sized
    // to the shrunken height the layout reports.
    Column(
        modifier = modifier
            .tooltipAnchorContainer(container)
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)

                // 随着 visibilityProgress 从 0 -> 1 (隐藏)，
                // 布局的高度从 Full Height -> 0
                val heightMultiplier = 1f - visibilityProgress.value
                // For example, with progress 0.25 and a 80 px column, the height is (80 ×
                // 0.75).roundToInt() = 60 px, and progress 1 gives 0. The content is still
                // measured at full height.
                val newHeight = (placeable.height * heightMultiplier).roundToInt()

                // Reading visibilityProgress.value inside this layout block means each animation
                // frame re-runs layout only, not composition.
                layout(placeable.width, newHeight) {
                    // 保持内容顶部对齐
                    placeable.placeRelative(0, 0)
                }
            }
            // 注意：这里放在高度变换之后，背景色才能跟随高度消失
            .fillMaxWidth()
            .background(color),
        verticalArrangement = Arrangement.Top, // 始终保持顶部对齐
        horizontalAlignment = Alignment.Start
    ) {
        // 顶部分割线 (跟随整体高度一起消失)
        if (showDivider) {
            HorizontalDivider()
        }

        // 主体内容
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(itemsModifier)
                .padding(horizontal = horizontalPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Wrapping content here makes every NavigationBarItem in the row read this bar's mode,
            // anchor container and wide flag instead of the defaults.
            CompositionLocalProvider(
                LocalNavigationBarDisplayMode provides mode,
                LocalTooltipAnchorContainer provides container,
                LocalNavigationBarWideLayout provides wideLayout,
            ) {
                content()
            }
        }

        // 底部安全区 Inset
        if (defaultWindowInsetsPadding) {
            // Outside iOS the bottom navigation-bar inset is used; on iOS a fixed 20 dp is used
            // instead. Either value is then added to the animated caption-bar padding.
            val navigationBarsBottomPadding: Dp = if (platform() != Platform.IOS) {
                WindowInsets.navigationBars
                    .asPaddingValues()
                    .calculateBottomPadding()
            } else {
                20.dp
            }

            // This Spacer reserves the bottom inset strip beneath the items and takes part in the
            // collapse like the rest of the Column.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .layout { measurable, constraints ->
                        val combinedPadding = navigationBarsBottomPadding + animatedBottomPadding
                        // For example, a 24 dp navigation inset plus 0 dp caption padding at
                        // density 2 gives 48 px.
                        val heightPx = combinedPadding.roundToPx()
                        // Min and max height are both pinned to heightPx, so the Spacer is exactly
                        // the inset height whatever the parent allows.
                        val placeable = measurable.measure(
                            constraints.copy(minHeight = heightPx, maxHeight = heightPx)
                        )
                        layout(placeable.width, heightPx) {
                            placeable.placeRelative(0, 0)
                        }
                    }
                    .pointerInput(Unit) {
                        // 消费该区域内的触摸事件
                        awaitPointerEventScope {
                            // The loop ends only when the pointerInput coroutine is cancelled;
                            // with the key Unit, that happens only when the Spacer leaves
                            // composition.
                            while (true) {
                                awaitPointerEvent().changes.forEach { it.consume() }
                            }
                        }
                    }
            )
        }
    }
}

/**
 * 高级导航栏中的单个项。
 *
 * @param selected `true`的话，表示让此项为选中状态。
 * @param onClick 当此项被点击时发生的回调。
 * @param icon 此项中显示的图标。
 * @param label 表示此项内容的文本。
 * @param modifier 应用于此项的 [Modifier]。
 * @param enabled 控制此项是否可交互。
 * @param badge 可选数字。不为 null 时会显示徽标。如果要显示红点，请将数字设置为 0 或其他负数。
 */
@OptIn(ExperimentalCOUIApi::class)
@Composable
fun RowScope.NavigationBarItem(
    selected: Boolean,
    onClick: () -> Unit,
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    badge: Int? = null,
) {
    // A single source is shared by the state mask and selectable, so one press drives both the
    // mask and the icon tint below.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val colorScheme = COUITheme.colorScheme

    // The label colour changes instantly and ignores press; a disabled item shows disabledNeutral
    // even when selected.
    val labelColor = if (!enabled) {
        colorScheme.disabledNeutral
    } else if (selected) {
        colorScheme.labelPrimary
    } else {
        colorScheme.labelSecondary
    }

    // Unlike the label, the icon also reacts to press: pressing an enabled, unselected item fades
    // its icon to labelPrimary linearly over IconFadeDurationMillis.
    val animatedIconColor by animateColorAsState(
        targetValue = if (!enabled) {
            colorScheme.disabledNeutral
        } else if (selected || isPressed) {
            colorScheme.labelPrimary
        } else {
            colorScheme.labelSecondary
        },
        animationSpec = tween(NavigationBarDefaults.IconFadeDurationMillis, easing = LinearEasing),
        label = "navigationItemIconTint",
    )

    val labelFontWeight = FontWeight.Medium
    val displayMode = LocalNavigationBarDisplayMode.current
    val wideLayout = LocalNavigationBarWideLayout.current
    val density = LocalDensity.current
    // The sizes are defined in Dp and converted through the density, and Dp.toSp divides by the
    // font scale, so the labels render at the fixed Dp size whatever the user's font scale.
    val labelFontSize = with(density) {
        (if (wideLayout) NavigationBarDefaults.LabelFontSizeWide else NavigationBarDefaults.LabelFontSize).toSp()
    }
    val textFontSize = with(density) {
        NavigationBarDefaults.TextFontSize.toSp()
    }
    // A disabled item shows no badge even if a count is given; null means no badge at all.
    val itemBadge = badge.takeIf { enabled }

    // weight(1f) gives every item an equal share of the row. The mask and selectable come before
    // the padding, so the pressed mask and the touch area cover the whole cell.
    Box(
        modifier = modifier
            .height(NavigationBarDefaults.ItemHeight)
            .weight(1f)
            .navigationItemStateMask(
                interactionSource = interactionSource,
                enabled = enabled,
                cornerRadius = NavigationBarDefaults.ItemMaskCornerRadius,
            )
            .selectable(
                selected = selected,
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Tab,
                onClick = onClick,
            )
            .padding(horizontal = NavigationBarDefaults.ItemHorizontalPadding),
        contentAlignment = Alignment.TopStart,
    ) {
        when (displayMode) {
            NavigationBarDisplayMode.IconAndText -> {
                // In wide windows the icon and label sit side by side, centred in the cell.
                if (wideLayout) {
                    Row(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        NavigationBarItemIcon(
                            icon = icon,
                            tint = animatedIconColor,
                            label = label,
                            badge = itemBadge,
                        )
                        Spacer(modifier = Modifier.width(NavigationBarDefaults.IconLabelSpacingWide))
                        // weight(1f, fill = false) lets a long label shrink and end in an ellipsis
                        // without stretching short labels to fill the cell.
                        Text(
                            text = label,
                            modifier = Modifier.weight(1f, fill = false),
                            color = labelColor,
                            fontSize = labelFontSize,
                            fontWeight = labelFontWeight,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                } else {
                    // In the stacked layout the icon is pinned to the top of the fixed-height cell
                    // and the label to its bottom, each kept off the edge by its own padding.
                    val iconTopPadding = NavigationBarDefaults.IconTopPadding
                    val labelBottomPadding = NavigationBarDefaults.LabelBottomPadding
                    NavigationBarItemIcon(
                        icon = icon,
                        tint = animatedIconColor,
                        label = label,
                        badge = itemBadge,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = iconTopPadding),
                    )
                    Text(
                        text = label,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = labelBottomPadding),
                        color = labelColor,
                        fontSize = labelFontSize,
                        fontWeight = labelFontWeight,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }

            // The label still becomes the icon's content description, so the item keeps its
            // accessible name without visible text.
            NavigationBarDisplayMode.IconOnly -> {
                NavigationBarItemIcon(
                    icon = icon,
                    tint = animatedIconColor,
                    label = label,
                    badge = itemBadge,
                    modifier = Modifier.align(Alignment.Center),
                )
            }

            // This mode uses TextFontSize, which does not change with wideLayout.
            NavigationBarDisplayMode.TextOnly -> {
                Text(
                    text = label,
                    modifier = Modifier.align(Alignment.Center),
                    color = labelColor,
                    fontSize = textFontSize,
                    fontWeight = labelFontWeight,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }

            NavigationBarDisplayMode.IconWithSelectedLabel -> {
                // Half the space left after the icon, which centres it: the top padding equals the
                // bottom gap.
                val normalIconTopPadding =
                    (NavigationBarDefaults.ItemHeight - NavigationBarDefaults.IconSize) / 2f
                // Selecting the item raises the icon to IconTopPadding and fades the label in;
                // deselecting recentres the icon and fades the label out, both over 300 ms.
                val targetIconTopPadding = if (selected) {
                    NavigationBarDefaults.IconTopPadding
                } else {
                    normalIconTopPadding
                }
                // This animation state lives only while this branch is composed; switching to
                // another mode drops it, and it restarts from its target when the mode comes back.
                val animatedIconTopPadding by animateDpAsState(
                    targetValue = targetIconTopPadding,
                    animationSpec = tween(300),
                    label = "iconTopPadding",
                )
                // The alpha is read inside graphicsLayer, so the fade redraws only the label's
                // layer. At alpha 0 the label still takes its space in the layout.
                val animatedTextAlpha by animateFloatAsState(
                    targetValue = if (selected) 1f else 0f,
                    animationSpec = tween(300),
                    label = "textAlpha",
                )

                NavigationBarItemIcon(
                    icon = icon,
                    tint = animatedIconColor,
                    label = label,
                    badge = itemBadge,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = animatedIconTopPadding),
                )
                Text(
                    text = label,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = NavigationBarDefaults.LabelBottomPadding)
                        .graphicsLayer { alpha = animatedTextAlpha },
                    color = labelColor,
                    fontSize = labelFontSize,
                    fontWeight = labelFontWeight,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Uses a custom Layout whose size is the icon alone, so a badge can overhang the corner without
 * changing the item's layout.
 */
@Composable
fun NavigationBarItemIcon(
    icon: ImageVector,
    tint: Color,
    label: String,
    badge: Int?,
    modifier: Modifier = Modifier,
) {
    // Keyed on badge because the policy captures the badge value to choose between the dot and
    // number offsets; without the key it would keep the first value.
    val measurePolicy = remember(badge) {
        MeasurePolicy { measurables, constraints ->
            val iconPlaceable = measurables[0].measure(constraints)
            // Measured with empty Constraints, so the badge takes its natural size whatever the
            // icon's size; the layout itself stays at the icon's size.
            val badgePlaceable = measurables.getOrNull(1)?.measure(Constraints())

            layout(iconPlaceable.width, iconPlaceable.height) {
                iconPlaceable.placeRelative(0, 0)
                // The Badge child is added only when badge is non-null, so both checks agree on
                // whether a badge exists.
                if (badgePlaceable != null && badge != null) {
                    val iconWidth = iconPlaceable.width
                    // For zero or negative counts, the badge's right edge lines up with the icon's
                    // right edge and is then shifted right and up by BadgeDotOffset.
                    if (badge <= 0) {
                        // 红点徽标
                        val dotOffset = NavigationBarDefaults.BadgeDotOffset.roundToPx()
                        badgePlaceable.placeRelative(
                            iconWidth - badgePlaceable.width + dotOffset,
                            -dotOffset,
                        )
                    } else {
                        // 数字徽标，按位数微调水平偏移
                        val numberOffset = NavigationBarDefaults.BadgeNumberHorizontalOffset +
                            when {
                                // For example, badge 5 gives BadgeNumberHorizontalOffset − 2 dp,
                                // 42 gives + 0 dp, 150 gives + 1 dp, and 1000 or more gives + 0
                                // dp.
                                badge < 10 -> (-2f).dp
                                badge in 100..999 -> 1f.dp
                                else -> 0.dp
                            }
                        // The negative y lifts the badge above the icon's top edge by
                        // BadgeNumberVerticalOffset.
                        badgePlaceable.placeRelative(
                            iconWidth - badgePlaceable.width + numberOffset.roundToPx(),
                            -NavigationBarDefaults.BadgeNumberVerticalOffset.roundToPx(),
                        )
                    }
                }
            }
        }
    }

    Layout(
        content = {
            Image(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(NavigationBarDefaults.IconSize),
                colorFilter = ColorFilter.tint(tint),
            )
            if (badge != null) {
                // The count is passed unchanged, including zero and negative values, which the
                // placement above treats as a dot.
                Badge(count = badge)
            }
        },
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}

// --- Animation Easings ---
// 显示使用减速曲线 (Decelerate)
private val NavigationBarShowEasing = CubicBezierEasing(0.0f, 0.0f, 0.1f, 1.0f)

// 隐藏使用加速曲线 (Accelerate)
private val NavigationBarHideEasing = CubicBezierEasing(0.3f, 0.0f, 1.0f, 1.0f)

/**
 * Menu fade-in spec: MenuEnterFadeDurationMillis, no delay, and the same decelerating curve used
 * when the bar is shown.
 */
internal val NavigationBarMenuFadeInSpec = tween<Float>(
    durationMillis = NavigationBarDefaults.MenuEnterFadeDurationMillis,
    delayMillis = 0,
    easing = NavigationBarShowEasing,
)
/**
 * Menu rise spec: MenuEnterDurationMillis with the same decelerating curve and no delay.
 */
internal val NavigationBarMenuRiseSpec = tween<Float>(
    durationMillis = NavigationBarDefaults.MenuEnterDurationMillis,
    delayMillis = 0,
    easing = NavigationBarShowEasing,
)
