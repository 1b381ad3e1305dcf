/*
 * Scaffold gives each nested Scaffold its own popup and dialog state lists and shares the
 * outermost lists as roots through composition locals. It then hands the slots to ScaffoldLayout.
 * The layout subcomposes every slot in a fixed order and measures each one. It works out pixel
 * offsets from the window insets, from which slots are empty (zero by zero) and from the FAB
 * position. It then writes the padding the content should respect into a state-backed holder
 * before the content itself is measured. The alignment extensions at the end map nine-point
 * alignments onto their axis parts and map ToolbarPosition onto an Alignment.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.onConsumedWindowInsetsChanged
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import io.github.dortalor.coui.kmp.effect.LocalPopupMaterialBlur
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.COUIPopupUtils
import io.github.dortalor.coui.kmp.utils.LocalDialogStates
import io.github.dortalor.coui.kmp.utils.LocalPopupHostInsideBackdrop
import io.github.dortalor.coui.kmp.utils.LocalPopupStates
import io.github.dortalor.coui.kmp.utils.LocalRootDialogStates
import io.github.dortalor.coui.kmp.utils.LocalRootPopupHostInsideBackdrop
import io.github.dortalor.coui.kmp.utils.LocalRootPopupStates

/**
 * COUI / ColorOS 风格的 Scaffold。
 */
@Composable
fun Scaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    floatingActionButtonPosition: FabPosition = FabPosition.End,
    floatingToolbar: @Composable () -> Unit = {},
    floatingToolbarPosition: ToolbarPosition = ToolbarPosition.BottomCenter,
    snackbarHost: @Composable () -> Unit = {},
    popupHost: @Composable () -> Unit = { COUIPopupUtils.COUIPopupHost() },
    containerColor: Color = COUITheme.colorScheme.backgroundWithCard,
    contentWindowInsets: WindowInsets = WindowInsets.systemBars.union(WindowInsets.displayCutout),
    content: @Composable (PaddingValues) -> Unit,
) {
    // The holder is recreated only when the caller passes a different insets object. Between those
    // changes its insets field is overwritten in place whenever consumed insets change, so the
    // layout always reads the latest value without a new holder.
    val contentWindowInsetsMutable = remember(contentWindowInsets) {
        MutableWindowInsets(contentWindowInsets)
    }

    // 局部弹窗状态
    val popupStates = remember { mutableStateListOf<COUIPopupUtils.PopupState>() }
    // Each Scaffold instance owns fresh state lists, and descendants reach them through
    // LocalPopupStates and LocalDialogStates. Because they are remembered without keys, they
    // survive recomposition for the lifetime of this Scaffold.
    val dialogStates = remember { mutableStateListOf<COUIPopupUtils.DialogState>() }

    // 根弹窗状态: 如果存在祖先的 Root 状态, 则继承它, 否则使用当前层级的新列表作为 Root。
    val ancestorRootDialogStates = LocalRootDialogStates.current
    // The elvis means the first Scaffold up the tree with no provided root becomes the root. Every
    // Scaffold nested inside it resolves to that same list instead of its own.
    val finalRootDialogStates = ancestorRootDialogStates ?: dialogStates

    // Popup roots follow the same rule as dialog roots, but they are resolved independently of
    // them.
    val ancestorRootPopupStates = LocalRootPopupStates.current
    val finalRootPopupStates = ancestorRootPopupStates ?: popupStates

    // 当前层级是否处于模糊 Backdrop 内; 继承祖先根弹窗状态时, 根标记也沿用祖先的值
    val inMaterialBackdrop = LocalPopupMaterialBlur.current != null
    // A nested Scaffold copies the backdrop flag of the Scaffold that owns the root list. This
    // keeps the root flag describing the host that actually holds the root popups, not the current
    // level.
    val rootPopupHostInsideBackdrop =
        if (ancestorRootPopupStates != null) LocalRootPopupHostInsideBackdrop.current else inMaterialBackdrop

    Surface(
        modifier = modifier
            .onConsumedWindowInsetsChanged { consumedWindowInsets ->
                val excludedInsets = contentWindowInsets.exclude(consumedWindowInsets)
                // Insets already consumed by ancestors are excluded here. Without this, the
                // content padding would count the same system bar twice when this Scaffold sits
                // inside another inset-handling parent.
                contentWindowInsetsMutable.insets = excludedInsets
            },
        color = containerColor,
    ) {
        // These values are provided inside Surface, so every slot composed by ScaffoldLayout,
        // including the popup host, sees this level's lists and flags.
        CompositionLocalProvider(
            LocalPopupStates provides popupStates,
            LocalDialogStates provides dialogStates,
            LocalRootDialogStates provides finalRootDialogStates,
            LocalRootPopupStates provides finalRootPopupStates,
            LocalPopupHostInsideBackdrop provides inMaterialBackdrop,
            LocalRootPopupHostInsideBackdrop provides rootPopupHostInsideBackdrop
        ) {
            ScaffoldLayout(
                topBar = topBar,
                snackbar = snackbarHost,
                bottomBar = bottomBar,
                floatingActionButton = floatingActionButton,
                floatingActionButtonPosition = floatingActionButtonPosition,
                floatingToolbar = floatingToolbar,
                floatingToolbarPosition = floatingToolbarPosition,
                popup = popupHost,
                insets = contentWindowInsetsMutable,
                content = content
            )
        }
    }
}

@Composable
private fun ScaffoldLayout(
    topBar: @Composable () -> Unit,
    snackbar: @Composable () -> Unit,
    bottomBar: @Composable () -> Unit,
    floatingActionButton: @Composable () -> Unit,
    floatingActionButtonPosition: FabPosition,
    floatingToolbar: @Composable () -> Unit,
    floatingToolbarPosition: ToolbarPosition,
    popup: @Composable () -> Unit,
    insets: WindowInsets,
    content: @Composable (PaddingValues) -> Unit
) {
    // The padding object handed to content stays the same instance. Each getter reads the
    // state-backed paddingHolder, so code reading the padding is invalidated when measurement
    // assigns a new holder, even though content is not called with a new argument.
    class ContentPaddingValues : PaddingValues {
        var paddingHolder: PaddingValues by mutableStateOf(PaddingValues(0.dp))

        override fun calculateLeftPadding(layoutDirection: LayoutDirection): Dp {
            return paddingHolder.calculateLeftPadding(layoutDirection)
        }

        override fun calculateTopPadding(): Dp {
            return paddingHolder.calculateTopPadding()
        }

        override fun calculateRightPadding(layoutDirection: LayoutDirection): Dp {
            return paddingHolder.calculateRightPadding(layoutDirection)
        }

        override fun calculateBottomPadding(): Dp {
            return paddingHolder.calculateBottomPadding()
        }
    }

    // Remembering keeps one ContentPaddingValues across recompositions, so content always receives
    // the identical padding object.
    val contentPadding = remember { ContentPaddingValues() }

    SubcomposeLayout { constraints ->
        val layoutWidth = constraints.maxWidth
        val layoutHeight = constraints.maxHeight

        // Dropping the minimums lets each slot measure smaller than the Scaffold. Empty slots then
        // report zero by zero, and the emptiness checks below rely on that.
        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)

        // The inset edges are resolved to pixels once per measure pass and reused for constraints,
        // offsets and placement.
        val topInset = insets.getTop(this)
        val leftInset = insets.getLeft(this, layoutDirection)
        val rightInset = insets.getRight(this, layoutDirection)
        val bottomInset = insets.getBottom(this)

        // The popup host is subcomposed and measured first but placed last, so measuring order and
        // drawing order differ on purpose.
        val popupPlaceable = subcompose(ScaffoldLayoutContent.Popup) {
            Box {
                popup()
            }
        }[0].measure(looseConstraints)

        val topBarPlaceable = subcompose(ScaffoldLayoutContent.TopBar) {
            Box {
                topBar()
            }
        }[0].measure(looseConstraints)

        // The offset shrinks the maximum width by both side insets and the maximum height by the
        // bottom inset. For a 1080 px wide layout with 40 px side insets, the snackbar may be at
        // most 1000 px wide.
        val snackbarPlaceable = subcompose(ScaffoldLayoutContent.Snackbar) {
            Box {
                snackbar()
            }
        }[0].measure(looseConstraints.offset(-leftInset - rightInset, -bottomInset))

        val fab = subcompose(ScaffoldLayoutContent.Fab) {
            Box {
                floatingActionButton()
            }
        }[0]
        // The FAB gets the same reduced constraints as the snackbar, so it cannot overlap side or
        // bottom insets through its own size.
        val fabPlaceable = fab.measure(
            looseConstraints.offset(-leftInset - rightInset, -bottomInset)
        )

        // A FAB that measures zero by zero counts as absent. fabPlacement is then null, and that
        // null also removes the FAB from the snackbar offset and from placement.
        val fabPlacement =
            if (fabPlaceable.width != 0 || fabPlaceable.height != 0
            ) {
                val fabWidth = fabPlaceable.width
                val fabHeight = fabPlaceable.height
                // FAB distance from the left of the layout, taking into account LTR / RTL
                val fabLeftOffset =
                    if (floatingActionButtonPosition == FabPosition.Start) {
                        if (layoutDirection == LayoutDirection.Ltr) {
                            FabSpacing.roundToPx() + leftInset
                        } else {
                            // In RTL, Start means the right edge. With a 1080 px layout, 36 px
                            // spacing (12dp at density 3), a 168 px FAB and no right inset, the
                            // left offset is 1080 - 36 - 168 = 876.
                            layoutWidth - FabSpacing.roundToPx() - fabWidth - rightInset
                        }
                    } else if (floatingActionButtonPosition == FabPosition.End ||
                        floatingActionButtonPosition == FabPosition.EndOverlay
                    ) {
                        if (layoutDirection == LayoutDirection.Ltr) {
                            // End and EndOverlay share horizontal placement and differ only in the
                            // vertical offset computed below.
                            layoutWidth - FabSpacing.roundToPx() - fabWidth - rightInset
                        } else {
                            FabSpacing.roundToPx() + leftInset
                        }
                    } else {
                        (layoutWidth - fabWidth + leftInset - rightInset) / 2
                    }

                // Any other position centres the FAB between the side insets. For example, (1080 -
                // 168 + 0 - 0) / 2 = 456.
                FabPlacement(fabLeftOffset, fabWidth, fabHeight)
            } else {
                null
            }

        val bottomBarPlacable = subcompose(ScaffoldLayoutContent.BottomBar) {
            Box {
                bottomBar()
            }
        }[0].measure(looseConstraints)

        // The bottom bar counts as empty on the same zero-by-zero rule as the FAB, and this flag
        // drives FAB, snackbar and content padding choices.
        val bottomBarEmpty = bottomBarPlacable.width == 0 && bottomBarPlacable.height == 0
        val fabOffsetFromBottom =
            fabPlacement?.let {
                // FAB placed above the bottom bar
                if (!bottomBarEmpty && floatingActionButtonPosition != FabPosition.EndOverlay) {
                    // Offsets here are distances from the layout bottom to the FAB top. With a 168
                    // px bar, a 168 px FAB and 36 px spacing, the FAB top sits 372 px above the
                    // bottom. The bottom inset is not added because the bar occupies that area.
                    bottomBarPlacable.height + fabPlacement.height + FabSpacing.roundToPx()
                } else { // FAB is placed directly in the layout without considering the bottom bar
                    // With no bar, or with EndOverlay, the bottom inset is added instead. With a
                    // 48 px inset, the same FAB sits 168 + 36 + 48 = 252 px above the bottom.
                    fabPlacement.height + FabSpacing.roundToPx() + bottomInset
                }
            }
        val snackbarHeight =
            snackbarPlaceable.height.takeIf { it != 0 }
                ?: 0
        // The snackbar is stacked above the FAB when there is one, otherwise above the bottom bar,
        // otherwise above the bottom inset. A 144 px snackbar over that 372 px FAB offset ends 516
        // px above the bottom.
        val snackbarOffsetFromBottom =
            if (snackbarHeight != 0) {
                snackbarHeight + (fabOffsetFromBottom
                    ?: (if (bottomBarEmpty) bottomInset else bottomBarPlacable.height))
            } else {
                0
            }

        val floatingToolbarPlaceable = subcompose(ScaffoldLayoutContent.FloatingToolbar) {
            Box {
                floatingToolbar()
            }
        }[0].measure(looseConstraints.offset(-leftInset - rightInset, -bottomInset))

        // An empty floating toolbar is skipped entirely at placement time.
        val floatingToolbarEmpty =
            floatingToolbarPlaceable.width == 0 && floatingToolbarPlaceable.height == 0

        val paddingValues = insets.asPaddingValues(this)

        // The holder is assigned during measurement, before MainContent is subcomposed, so content
        // padding reflects this pass's bar sizes rather than the previous pass's.
        contentPadding.paddingHolder =
            PaddingValues(
                start = paddingValues.calculateStartPadding(layoutDirection),
                top =
                if (topBarPlaceable.width == 0 &&
                    topBarPlaceable.height == 0
                ) {
                    // Without a top bar, the top inset becomes the top padding.
                    paddingValues.calculateTopPadding()
                } else {
                    // With a top bar, its height replaces the top inset instead of adding to it.
                    topBarPlaceable.height.toDp()
                },
                end = paddingValues.calculateEndPadding(layoutDirection),
                bottom =
                if (bottomBarEmpty) {
                    // The bottom edge follows the same rule as the top: the inset applies only
                    // when the bottom bar is empty.
                    paddingValues.calculateBottomPadding()
                } else {
                    bottomBarPlacable.height.toDp()
                }
            )

        // Content gets the full loose constraints and is placed at the origin, so it spans under
        // the bars. Only the padding tells it where the bars sit.
        val bodyContentPlaceable =
            subcompose(ScaffoldLayoutContent.MainContent) {
                Box {
                    content(contentPadding)
                }
            }[0].measure(looseConstraints)

        // Later place calls draw above earlier ones, so body, top bar, snackbar, bottom bar,
        // toolbar, FAB and popup stack in that order.
        layout(layoutWidth, layoutHeight) {
            // Placing to control drawing order

            bodyContentPlaceable.place(0, 0)

            topBarPlaceable.place(0, 0)

            // The snackbar is centred between the side insets, and its y comes from the offset
            // computed from the FAB, bar or inset.
            snackbarPlaceable.place(
                x = (layoutWidth - snackbarPlaceable.width + leftInset - rightInset) / 2,
                y = layoutHeight - snackbarOffsetFromBottom
            )

            // The bottom bar is always at the bottom of the layout
            bottomBarPlacable.place(0, layoutHeight - bottomBarPlacable.height)

            // The floating toolbar is aligned within the area below the top bar, inside the insets
            if (!floatingToolbarEmpty) {
                // The toolbar is aligned inside a box that starts below the top bar and the top
                // inset. That box excludes the side insets and the bottom inset.
                val toolbarAlignment = floatingToolbarPosition.toAlignment()
                val offset =
                    toolbarAlignment.align(
                        IntSize(floatingToolbarPlaceable.width, floatingToolbarPlaceable.height),
                        IntSize(
                            layoutWidth - leftInset - rightInset,
                            layoutHeight - topBarPlaceable.height - topInset - bottomInset
                        ),
                        layoutDirection
                    )
                // The result is shifted up by FloatingToolbarSpacing. For BottomCenter, the
                // toolbar bottom lands 12 px above the bottom inset at density 3.
                floatingToolbarPlaceable.place(
                    leftInset + offset.x,
                    topBarPlaceable.height + topInset + offset.y - FloatingToolbarSpacing.roundToPx()
                )
            }

            // Explicitly not using placeRelative here as `leftOffset` already accounts for RTL
            fabPlacement?.let {
                // fabOffsetFromBottom is non-null here because it is derived from fabPlacement in
                // the same let. Subtracting it from the height turns the distance from the bottom
                // into a y coordinate.
                fabPlaceable.place(
                    fabPlacement.left,
                    layoutHeight - fabOffsetFromBottom!!
                )
            }

            // Placing popups at the very end so they are drawn above everything else
            popupPlaceable.place(0, 0)
        }
    }
}

/**
 * Each constant keys one subcompose call per measure pass, and so keeps each slot's composition
 * separate and stable across passes.
 */
private enum class ScaffoldLayoutContent {
    TopBar,
    MainContent,
    Snackbar,
    Fab,
    FloatingToolbar,
    BottomBar,
    Popup
}

/**
 * Only left and height are read at placement. Width is kept alongside them from the same
 * measurement.
 */
private class FabPlacement(val left: Int, val width: Int, val height: Int)

/**
 * This one spacing serves as the FAB margin from the side edges and as its gap above the bottom
 * bar or inset.
 */
private val FabSpacing = 12.dp
/**
 * This spacing lifts the floating toolbar off its aligned edge.
 */
private val FloatingToolbarSpacing = 4.dp

/**
 * Vertical alignment.
 */
val Alignment.vertical: Alignment.Vertical
    get() {
        // Only the nine standard alignment constants are matched. Any other Alignment, such as a
        // biased one, falls back to vertical centring.
        return when (this) {
            Alignment.TopStart -> Alignment.Top
            Alignment.TopCenter -> Alignment.Top
            Alignment.TopEnd -> Alignment.Top
            Alignment.CenterStart -> Alignment.CenterVertically
            Alignment.Center -> Alignment.CenterVertically
            Alignment.CenterEnd -> Alignment.CenterVertically
            Alignment.BottomStart -> Alignment.Bottom
            Alignment.BottomCenter -> Alignment.Bottom
            Alignment.BottomEnd -> Alignment.Bottom
            else -> Alignment.CenterVertically
        }
    }

/**
 * Horizontal alignment.
 */
val Alignment.horizontal: Alignment.Horizontal
    get() {
        // This mirrors the vertical mapping: the left, middle and right columns become Start,
        // CenterHorizontally and End, with centring as the fallback.
        return when (this) {
            Alignment.TopStart -> Alignment.Start
            Alignment.TopCenter -> Alignment.CenterHorizontally
            Alignment.TopEnd -> Alignment.End
            Alignment.CenterStart -> Alignment.Start
            Alignment.Center -> Alignment.CenterHorizontally
            Alignment.CenterEnd -> Alignment.End
            Alignment.BottomStart -> Alignment.Start
            Alignment.BottomCenter -> Alignment.CenterHorizontally
            Alignment.BottomEnd -> Alignment.End
            else -> Alignment.CenterHorizontally
        }
    }

/**
 * Maps the toolbar position to the matching alignment.
 */
fun ToolbarPosition.toAlignment(): Alignment {
    // Eight positions map one-to-one onto Alignment constants. Any other ToolbarPosition value
    // falls back to BottomCenter, which is also the Scaffold default.
    return when (this) {
        ToolbarPosition.TopStart -> Alignment.TopStart
        ToolbarPosition.CenterStart -> Alignment.CenterStart
        ToolbarPosition.BottomStart -> Alignment.BottomStart
        ToolbarPosition.TopEnd -> Alignment.TopEnd
        ToolbarPosition.CenterEnd -> Alignment.CenterEnd
        ToolbarPosition.BottomEnd -> Alignment.BottomEnd
        ToolbarPosition.TopCenter -> Alignment.TopCenter
        ToolbarPosition.BottomCenter -> Alignment.BottomCenter
        else -> Alignment.BottomCenter
    }
}
