/*
 * Builds the list popup: it places the panel, draws its shadow and surface, and runs a scrolling
 * column of rows that share one gesture loop. rememberListPopupLayoutInfo turns the anchor bounds,
 * window insets and the provider's margins into window bounds, a position side and transform
 * origins, and ListPopupContent then scales, fades and shadows the panel with them. Rows built
 * with popupListItem register a PopupListItemHandle with the PopupListGestureHost that
 * ListPopupColumn provides through LocalPopupListGestureHost. The column's measure policy writes
 * each handle's top and bottom and calls host.onPlaced before any press can hit a row.
 * popupListGestures feeds down, move, up and long press to that host, and relaySubMenuMove
 * forwards the same press into an entered sub-menu list through a PopupGestureRelay.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.captionBar
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberOverscrollEffect
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.effect.TouchMotionState
import io.github.dortalor.coui.kmp.squircle.isSquircleEnabled
import io.github.dortalor.coui.kmp.squircle.squircleSurface
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic
import kotlinx.coroutines.CoroutineScope
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Exponent used by popupMaskColor to move channels into linear light and back again.
 */
private const val MASK_COLOR_GAMMA = 2.2f
/**
 * Weight handed to MaskGeometry for capsule masks on single-line rows.
 */
private const val POPUP_MASK_CAPSULE_WEIGHT = 1f
/**
 * Weight handed to MaskGeometry for rounded-rectangle masks on multi-line rows and horizontal
 * cells.
 */
private const val POPUP_MASK_CORNER_WEIGHT = 3f
private const val POPUP_MASK_MIN_VISIBLE_PROGRESS = 0.7f

/**
 * A pointer that stays within touch slop on a row for this long makes popupListGestures call
 * host.onLongPress.
 */
internal const val POPUP_SUBMENU_LONG_PRESS_TIMEOUT_MILLIS = 650L

/**
 * Space above the first row and below the last one. Snap and intrinsic height count it twice.
 */
internal val PopupListVerticalPadding = 8.dp
/**
 * Inset of the scroll bar track from the top and bottom of the list.
 */
private val PopupScrollBarVerticalPadding = 18.dp
/**
 * Distance of the press mask from each side edge. Measure converts it to px and stores it on the
 * host.
 */
private val PopupMaskHorizontalMargin = 8.dp
/**
 * Corner radius for the masks of multi-line rows, converted to px and stored on the host during
 * measure.
 */
private val PopupMaskCornerRadius = 28.dp

// Critically damped springs; stiffness is (2π / response)² for responses of 0.3 s, 0.15 s and 0.2 s.
internal val PopupMaskPressSpring: SpringSpec<Float> =
    spring(dampingRatio = 1f, stiffness = 438.65f, visibilityThreshold = 0.001f)

internal val PopupMaskTravelSpring: SpringSpec<Float> =
    spring(dampingRatio = 1f, stiffness = 1754.6f, visibilityThreshold = 0.001f)

internal val PopupMaskTravelSpringMixed: SpringSpec<Float> =
    spring(dampingRatio = 1f, stiffness = 986.96f, visibilityThreshold = 0.001f)

/**
 * Null when a row is composed outside ListPopupColumn. popupListItem then falls back to a plain
 * selectable.
 */
internal val LocalPopupListGestureHost = staticCompositionLocalOf<PopupListGestureHost?> { null }

/**
 * ListPopupColumn registers with the relay only for the Main and Sub roles. Standalone lists stay
 * unlinked.
 */
internal val LocalPopupListRole = staticCompositionLocalOf { PopupListRole.Standalone }

/**
 * Shared between a main list and its sub-menu list so that one press can move from one to the
 * other.
 */
internal val LocalPopupGestureRelay = staticCompositionLocalOf<PopupGestureRelay?> { null }

/**
 * Radius of the panel's rounded shape. The squircle surface uses it too.
 */
internal val PopupCornerRadius = 28.dp

internal val PopupCornerWeight = COUIRoundCorner.Normal.Weight

/** Mirrors start/end alignments for right-to-left layouts. */
internal fun PopupPositionProvider.Align.resolve(layoutDirection: LayoutDirection): PopupPositionProvider.Align {
    // Left-to-right layouts keep the alignment unchanged.
    if (layoutDirection == LayoutDirection.Ltr) return this
    return when (this) {
        PopupPositionProvider.Align.Start -> PopupPositionProvider.Align.End
        PopupPositionProvider.Align.End -> PopupPositionProvider.Align.Start
        PopupPositionProvider.Align.TopStart -> PopupPositionProvider.Align.TopEnd
        PopupPositionProvider.Align.TopEnd -> PopupPositionProvider.Align.TopStart
        PopupPositionProvider.Align.BottomStart -> PopupPositionProvider.Align.BottomEnd
        PopupPositionProvider.Align.BottomEnd -> PopupPositionProvider.Align.BottomStart
    }
}

/**
 * Chooses the press-mask rectangle and corner for one row, in list coordinates. Horizontal cells
 * keep their own left, right and radius. Full-width rows span the list width minus
 * horizontalMargin on each side.
 */
internal fun popupMaskGeometry(
    row: PopupListItemHandle,
    width: Float,
    horizontalMargin: Float,
    cornerRadius: Float,
): MaskGeometry {
    if (row.horizontal) {
        // A positive maskHeightCap limits the mask height. For example, top 100, bottom 160 and
        // cap 48 give a bottom of 148.
        val bottom = if (row.maskHeightCap > 0f) min(row.bottom, row.top + row.maskHeightCap) else row.bottom
        return MaskGeometry(row.left, row.top, row.right, bottom, row.maskRadius, POPUP_MASK_CORNER_WEIGHT)
    }
    val height = row.bottom - row.top
    // A single-line row gets a capsule whose radius is half its height. For example, a 48 px row
    // in a 280 px list gives left 8, right 272 and radius 24 when the margin is 8.
    if (row.singleLine) {
        return MaskGeometry(
            horizontalMargin,
            row.top,
            width - horizontalMargin,
            row.bottom,
            height / 2f,
            POPUP_MASK_CAPSULE_WEIGHT,
        )
    }
    return MaskGeometry(
        horizontalMargin,
        row.top,
        width - horizontalMargin,
        row.bottom,
        cornerRadius,
        POPUP_MASK_CORNER_WEIGHT,
    )
}

/**
 * Clamped progress t fades the colour in. Alpha scales linearly with t, while each channel scales
 * by t^(1/2.2). For example, a channel of 0.5 at t = 0.5 becomes about 0.365, and alpha is halved.
 */
internal fun popupMaskColor(end: Color, progress: Float): Color {
    val t = progress.coerceIn(0f, 1f)
    // Scales each channel towards black in linear light.
    fun channel(value: Float): Float = (t * value.pow(MASK_COLOR_GAMMA)).pow(1f / MASK_COLOR_GAMMA)
    return Color(channel(end.red), channel(end.green), channel(end.blue), t * end.alpha)
}

@Composable
internal fun popupSurfaceColor(): Color = COUITheme.colorScheme.backgroundTop

@Composable
internal fun Modifier.popupDropShadow(shape: Shape, alpha: () -> Float = { 1f }): Modifier {
    val shadow = if (COUITheme.colorScheme.isDark) {
        PopupShadowSpec.Dark
    } else {
        PopupShadowSpec.Light
    }
    // y of the panel's centre in window coordinates; the spot shadow offset depends on it.
    val centerWindowY = remember { mutableFloatStateOf(Float.NaN) }
    return this
        .onGloballyPositioned {
            // Centre equals the top in window space plus half the height.
            centerWindowY.floatValue = it.positionInWindow().y + it.size.height / 2f
        }
        .dropShadow(shape) {
            radius = shadow.ambientRadius.toPx()
            // The ambient alpha is scaled by the popup's clamped alpha progress.
            color = Color.Black.copy(alpha = shadow.ambientAlpha * alpha().coerceIn(0f, 1f))
        }
        .dropShadow(shape) {
            val centerY = centerWindowY.floatValue.takeUnless { it.isNaN() } ?: 0f
            radius = shadow.spotRadius.toPx()
            offset = Offset(
                0f,
                shadow.spotOffsetY((centerY / density).dp).toPx(),
            )
            color = Color.Black.copy(alpha = shadow.spotAlpha * alpha().coerceIn(0f, 1f))
        }
}

/**
 * Replaces a NaN or negative fraction with 0. Larger values pass through unchanged.
 */
internal fun safeTransformOrigin(x: Float, y: Float): TransformOrigin = TransformOrigin(
    if (x.isNaN() || x < 0f) 0f else x,
    if (y.isNaN() || y < 0f) 0f else y,
)

/**
 * Combines the anchor bounds, the provider's margins, window insets and the measured content size
 * into the popup's allowed area, side, alignment and scale origin. Until the content has a size,
 * the offset is zero and the side comes from the alignment alone.
 */
@Composable
internal fun rememberListPopupLayoutInfo(
    alignment: PopupPositionProvider.Align,
    popupPositionProvider: PopupPositionProvider,
    parentBounds: IntRect,
    popupContentSize: IntSize,
): ListPopupLayoutInfo {
    val density = LocalDensity.current
    val windowInfo = LocalWindowInfo.current
    val layoutDirection = LocalLayoutDirection.current
    val displayCutout = WindowInsets.displayCutout
    val statusBars = WindowInsets.statusBars
    val navigationBars = WindowInsets.navigationBars
    val captionBar = WindowInsets.captionBar
    val ime = WindowInsets.ime
    val margins = popupPositionProvider.margins
    // Resolves start and end margins into left and right px for the current layout direction.
    val popupMargin = remember(layoutDirection, density, margins) {
        with(density) {
            IntRect(
                left = margins.calculateLeftPadding(layoutDirection).roundToPx(),
                top = margins.calculateTopPadding().roundToPx(),
                right = margins.calculateRightPadding(layoutDirection).roundToPx(),
                bottom = margins.calculateBottomPadding().roundToPx(),
            )
        }
    }
    val windowSize = windowInfo.containerSize
    val imeBottom = ime.getBottom(density)
    // The area the popup may occupy: the window minus the cutout, the status bar, the bottom bars
    // or IME, and the ListPopupDefaults barriers. For example, a 1080 px wide window with no
    // cutout and a 24 px barrier gives left 24 and right 1056.
    val windowBounds = remember(
        layoutDirection,
        density,
        displayCutout,
        statusBars,
        navigationBars,
        captionBar,
        imeBottom,
        windowSize,
    ) {
        with(density) {
            val width = windowSize.width
            val height = windowSize.height
            // The barrier is computed from the window size in dp, px divided by density.
            val horizontalBarrier = ListPopupDefaults.horizontalBarrier(
                width / density.density,
                height / density.density,
            ).roundToPx()
            // Only the larger of the bars and the IME is subtracted, so the two are not stacked.
            val bottomInset = max(navigationBars.getBottom(density) + captionBar.getBottom(density), imeBottom)
            IntRect(
                left = max(displayCutout.getLeft(density, layoutDirection), horizontalBarrier),
                top = statusBars.getTop(density) + ListPopupDefaults.topBarrier.roundToPx(),
                right = width - max(displayCutout.getRight(density, layoutDirection), horizontalBarrier),
                bottom = height - bottomInset - ListPopupDefaults.bottomBarrier.roundToPx(),
            )
        }
    }
    // The anchor point the popup grows from, as a fraction of the window. It is used only until
    // the content is measured. For example, with an End alignment, parent right 900, right margin
    // 16 and window width 1080, x is 884 / 1080 ≈ 0.82.
    val transformOrigin = remember(alignment, popupMargin, parentBounds, layoutDirection, windowSize) {
        val x = when (alignment.resolve(layoutDirection)) {
            PopupPositionProvider.Align.End,
            PopupPositionProvider.Align.TopEnd,
            PopupPositionProvider.Align.BottomEnd,
            -> parentBounds.right - popupMargin.right
            else -> parentBounds.left + popupMargin.left
        }
        val y = when (alignment.resolve(layoutDirection)) {
            PopupPositionProvider.Align.BottomStart,
            PopupPositionProvider.Align.BottomEnd,
            -> parentBounds.top - popupMargin.bottom
            else -> parentBounds.bottom + popupMargin.bottom
        }
        // A zero window size gives NaN or infinite fractions here, and safeTransformOrigin turns
        // NaN into 0.
        safeTransformOrigin(x.toFloat() / windowSize.width, y.toFloat() / windowSize.height)
    }
    // Stays at the origin until the content reports a size, because the provider needs that size
    // to place the popup.
    val popupOffset = remember(
        popupContentSize,
        windowBounds,
        parentBounds,
        alignment,
        layoutDirection,
        popupMargin,
        popupPositionProvider,
    ) {
        if (popupContentSize == IntSize.Zero) {
            IntOffset.Zero
        } else {
            popupPositionProvider.calculatePosition(
                parentBounds,
                windowBounds,
                layoutDirection,
                popupContentSize,
                popupMargin,
                alignment,
            )
        }
    }
    // Decides whether the popup sits below or above the anchor and whether it lines up with the
    // anchor's end edge.
    val popupLayoutPosition = remember(
        popupContentSize,
        windowBounds,
        parentBounds,
        alignment,
        popupOffset,
        layoutDirection,
    ) {
        // Before measurement the popup is assumed to be below, and the end alignment follows the
        // requested alignment.
        if (popupContentSize == IntSize.Zero) {
            val alignEnd = when (alignment.resolve(layoutDirection)) {
                PopupPositionProvider.Align.End,
                PopupPositionProvider.Align.TopEnd,
                PopupPositionProvider.Align.BottomEnd,
                -> true
                else -> false
            }
            PopupLayoutPosition(true, false, alignEnd)
        } else {
            // Below when the popup's centre is lower than the anchor's centre. For example, anchor
            // top 200 and height 100 give 250, and offset 320 with height 400 gives 520, which is
            // below.
            val showBelow = popupOffset.y + popupContentSize.height / 2 >
                parentBounds.top + parentBounds.height / 2
            val showAbove = !showBelow
            val startDistance = abs(popupOffset.x - parentBounds.left)
            // End-aligned when the popup's right edge is nearer the anchor's right than its left
            // edge is to the anchor's left. For example, an anchor of 600..900 and a popup of
            // 620..890 give 10 < 20, so it is end-aligned.
            val alignEnd = abs(popupOffset.x + popupContentSize.width - parentBounds.right) < startDistance
            PopupLayoutPosition(showBelow, showAbove, alignEnd)
        }
    }
    // Once measured, the popup scales around its own centre, expressed as window fractions.
    val localTransformOrigin = remember(popupContentSize, popupOffset, windowSize, transformOrigin) {
        if (popupContentSize == IntSize.Zero) {
            transformOrigin
        } else {
            safeTransformOrigin(
                (popupOffset.x + popupContentSize.width / 2f) / windowSize.width,
                (popupOffset.y + popupContentSize.height / 2f) / windowSize.height,
            )
        }
    }
    return ListPopupLayoutInfo(
        windowBounds,
        popupMargin,
        localTransformOrigin,
        TransformOrigin.Center,
        popupLayoutPosition,
    )
}

/**
 * Builds a spring from a response time in seconds and a bounce. Stiffness is (2π / response)² and
 * damping is 1 − bounce, floored at 0.01 so large bounces keep some damping. For example, response
 * 0.3 with bounce 0 gives stiffness 438.65 and damping 1.
 */
internal fun popupSpring(response: Float, bounce: Float): SpringSpec<Float> {
    val angularFrequency = 2f * PI.toFloat() / response
    return spring(
        dampingRatio = (1f - bounce).coerceAtLeast(0.01f),
        stiffness = angularFrequency * angularFrequency,
        visibilityThreshold = 0.001f,
    )
}

/**
 * Centres the popup horizontally on the anchor. Vertically it tries below the anchor, then above
 * it, then the top of the area, and a final clamp keeps the popup inside the area where it fits.
 */
internal fun locateDropdownPopup(
    anchor: IntRect,
    available: IntRect,
    size: IntSize,
    gapAbove: Int,
    gapBelow: Int,
): IntOffset {
    // For example, anchor left 100, anchor width 200 and popup width 300 give x = 100 + 100 − 150
    // = 50.
    val x = (anchor.left + anchor.width / 2 - size.width / 2)
        .coerceIn(available.left, max(available.left, available.right - size.width))
    val below = max(anchor.bottom + gapBelow, available.top)
    val above = min(anchor.top - gapAbove, available.bottom)
    // For example, anchor bottom 400, gap 8 and area bottom 2000 leave 1592 px, so a 500 px popup
    // goes at y 408.
    val y = if (available.bottom - below >= size.height) {
        below
    } else if (above - available.top >= size.height) {
        above - size.height
    } else {
        available.top
    }
    // A popup taller than the area ends up at available.top.
    return IntOffset(x, y.coerceIn(available.top, max(available.top, available.bottom - size.height)))
}

internal fun popupGravityPxScale(density: Float): Float =
    numberPickerVelocityScale(density)

/**
 * Returns the vector from the menu's centre to the middle of the anchor edge the menu faces: the
 * bottom edge when the menu is below, the top edge otherwise. PopupGravityPath.from receives it
 * together with a density-based scale.
 */
internal fun popupGravityPathFor(
    anchor: IntRect,
    menuOffset: IntOffset,
    menuSize: IntSize,
    density: Float,
): PopupGravityPath {
    // No path exists until the menu has been measured.
    if (menuSize == IntSize.Zero) return PopupGravityPath.None
    val menuCenterX = menuOffset.x + menuSize.width / 2f
    val menuCenterY = menuOffset.y + menuSize.height / 2f
    val below = menuCenterY > anchor.top + anchor.height / 2f
    val anchorX = anchor.left + anchor.width / 2f
    val anchorY = if (below) anchor.bottom.toFloat() else anchor.top.toFloat()
    return PopupGravityPath.from(anchorX - menuCenterX, anchorY - menuCenterY, popupGravityPxScale(density))
}

/**
 * Hosts the popup panel. It reports its size upward, then scales and translates around
 * localTransformOrigin, applies touch motion and the shadow, fades, and draws the squircle surface
 * and optional material effect. Last, it consumes the touches that land on it.
 */
@Composable
internal fun ListPopupContent(
    popupContentSize: IntSize,
    onPopupContentSizeChange: (IntSize) -> Unit,
    fractionProgress: () -> Float,
    alphaProgress: () -> Float,
    popupLayoutPosition: PopupLayoutPosition,
    localTransformOrigin: TransformOrigin,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    translation: () -> Offset = { Offset.Zero },
    backgroundColor: Color = popupSurfaceColor(),
    materialEffect: Boolean = false,
    touchMotionOrigin: () -> TransformOrigin = {
        TransformOrigin(0.5f, if (popupLayoutPosition.showBelow) 0f else 1f)
    },
    content: @Composable () -> Unit,
) {
    // Created once. The shadow reads the same shape on every frame.
    val popupShape = remember { RoundedCornerShape(PopupCornerRadius) }
    val touchMotionState = remember { TouchMotionState() }

    Box(
        modifier = modifier
            .onGloballyPositioned {
                val size = it.size

                // Reports only a changed size, so the caller's position math reruns only when the
                // size is new.
                if (popupContentSize != size) {
                    onPopupContentSizeChange(size)
                }
            }
            .graphicsLayer {
                // Clamped at 0 because a negative scale would mirror the panel.
                val scale = fractionProgress().coerceAtLeast(0f)
                scaleX = scale
                scaleY = scale
                val offset = translation()
                translationX = offset.x
                translationY = offset.y
                transformOrigin = localTransformOrigin
            }
            .popupTouchMotion(touchMotionState, transformOrigin = touchMotionOrigin)
            .popupDropShadow(shape = popupShape, alpha = alphaProgress)
            .graphicsLayer {
                alpha = alphaProgress().coerceIn(0f, 1f)
            }
            .squircleSurface(backgroundColor, PopupCornerRadius, PopupCornerWeight)
            .then(backgroundModifier)
            .popupMaterialEffect(enabled = materialEffect, spotLight = rememberPopupPanelLight())
            .consumePopupTouches(),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}

/**
 * Stores this node's coordinates in the state and feeds its touches to trackPreciseClickTouch.
 */
internal fun Modifier.preciseClickAnchor(state: PreciseClickState): Modifier =
    onGloballyPositioned { state.anchorCoordinates = it }
        .pointerInput(state) {
            awaitPointerEventScope { trackPreciseClickTouch(state) }
        }

@Composable
internal fun rememberPreciseClickState(): PreciseClickState = remember { PreciseClickState() }

/**
 * The handle that popupListItem attached as parent data. Children without one yield null.
 */
private val IntrinsicMeasurable.popupListItemHandle: PopupListItemHandle?
    get() = (parentData as? PopupListItemParentData)?.handle

/**
 * Without a gesture host, this is a plain selectable. Inside ListPopupColumn, the host handles
 * touch instead. The row keeps one handle that is registered for its lifetime, copies its flags on
 * every recomposition, and exposes click semantics for accessibility.
 */
@Composable
internal fun Modifier.popupListItem(
    selected: Boolean,
    enabled: Boolean,
    role: Role,
    hasIcon: Boolean,
    singleLine: Boolean = true,
    hasSubmenu: Boolean = false,
    held: Boolean = false,
    pressHandoff: Boolean = false,
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit,
): Modifier {
    val host = LocalPopupListGestureHost.current
    if (host == null) {
        return selectable(
            selected = selected,
            enabled = enabled,
            role = role,
            onClick = onClick,
        )
    }
    val handle = remember { PopupListItemHandle() }
    val currentOnClick = rememberUpdatedState(onClick)
    // Flags are copied on every recomposition so the host reads current values on the next
    // gesture.
    handle.enabled = enabled
    handle.hasIcon = hasIcon
    handle.singleLine = singleLine
    handle.hasSubmenu = hasSubmenu
    // One remembered lambda per row that always calls the latest onClick through
    // rememberUpdatedState.
    handle.onClick = remember<() -> Unit> { { currentOnClick.value() } }
    val currentOnLongClick = rememberUpdatedState(onLongClick)
    handle.onLongClick = if (onLongClick != null) {
        remember<() -> Unit> { { currentOnLongClick.value?.invoke() } }
    } else {
        null
    }
    // Registration lasts as long as the row stays in composition.
    DisposableEffect(host, handle) {
        host.register(handle)
        onDispose { host.unregister(handle) }
    }
    // Keyed on held, so changing it releases the previous hold in onDispose before a new one is
    // taken.
    DisposableEffect(host, handle, held) {
        if (held) host.hold(handle)
        onDispose { if (held) host.release(handle) }
    }
    val relay = LocalPopupGestureRelay.current
    // Restarts whenever pressHandoff changes, but only a true value hands the press to this row.
    // It takes the relay's transferredPress, or 1 without a relay.
    LaunchedEffect(host, handle, pressHandoff) {
        if (pressHandoff) {
            host.handoff(handle, relay?.transferredPress ?: 1f)
        }
    }
    // Lets the column's measure policy find this row's handle and set its bounds.
    val parentData = remember { PopupListItemParentData(handle) }
    return this
        .then(parentData)
        .semantics(mergeDescendants = true) {
        this.role = role
        this.selected = selected
        if (enabled) {
            this.onClick {
                currentOnClick.value()
                true
            }
        } else {
            disabled()
        }
    }
}

/**
 * Clamps the widest child between the list minimum and maximum, widened by the parent minimum and
 * capped by the parent maximum. For example, widest 150, min 200, max 400 and parent 0..1000 give
 * 200. A parent max of 300 with widest 500 gives 300.
 */
internal fun resolvePopupListWidth(
    widest: Int,
    minWidth: Int,
    maxWidth: Int,
    parentMin: Int,
    parentMax: Int,
): Int {
    val upper = max(maxWidth, parentMin).coerceAtMost(parentMax)
    // The lower bound is capped at upper, which keeps the coerceIn range non-empty.
    return widest.coerceIn(max(minWidth, parentMin).coerceAtMost(upper), upper)
}

/** Largest height made of whole children that still fits into [maxHeight]. */
internal fun snapPopupListHeight(childHeights: List<Int>, verticalInsets: Int, maxHeight: Int): Int {
    // It stops at the first child that does not fit, even when later ones are smaller. For
    // example, heights 48, 48, 48 with insets 16 and max 120 give 112. Insets larger than
    // maxHeight are returned unchanged.
    var height = verticalInsets
    for (child in childHeights) {
        val next = height + child
        if (next > maxHeight) break
        height = next
    }
    return height
}

/**
 * Variant that creates and remembers its own gesture host.
 */
@Composable
internal fun ListPopupColumn(
    content: @Composable () -> Unit,
) = ListPopupColumn(remember { PopupListGestureHost() }, content)

/**
 * Lays rows out in a scrollable column and provides the host to them. The viewport height snaps to
 * whole rows. A press mask is drawn over the content, and a scroll bar appears when the content
 * overflows.
 */
@Composable
internal fun ListPopupColumn(
    host: PopupListGestureHost,
    content: @Composable () -> Unit,
) {
    val listState = rememberScrollState()
    val overscrollEffect = rememberOverscrollEffect()
    val coroutineScope = rememberCoroutineScope()
    val performHaptic = rememberCouiHaptic()
    val haptic = LocalHapticFeedback.current
    val performLongPressHaptic =
        remember(haptic) { { haptic.performHapticFeedback(HapticFeedbackType.LongPress) } }
    val touchSlop = LocalViewConfiguration.current.touchSlop
    val scrollBarColor = COUITheme.colorScheme.hover
    val squircleEnabled = isSquircleEnabled()

    // Dynamic selection is on only when the list fits without scrolling in either direction.
    host.isDynamicSelection = !listState.canScrollForward && !listState.canScrollBackward
    // Stored so that a relayed press from another list can run this host's work in this column's
    // scope.
    host.scope = coroutineScope
    val relay = LocalPopupGestureRelay.current
    val role = LocalPopupListRole.current
    // A sub list publishes its host on the relay while composed, so the main list's gesture loop
    // can reach it.
    if (relay != null && role == PopupListRole.Sub) DisposableEffect(relay, host) {
        relay.subHost = host
        onDispose { relay.subHost = null }
    }
    // A main list publishes its host on the relay the same way.
    if (relay != null && role == PopupListRole.Main) DisposableEffect(relay, host) {
        relay.mainHost = host
        onDispose { relay.mainHost = null }
    }
    // Built once per host. hasSubmenu is read on every measure, so the minimum width follows it.
    val measurePolicy = remember(host) {
        object : MeasurePolicy {
            private fun minWidthPx(density: Density): Int = if (host.hasSubmenu) {
                density.run { ListPopupDefaults.minWidthWithSubmenu.roundToPx() }
            } else {
                density.run { ListPopupDefaults.minWidth.roundToPx() }
            }

            private fun List<IntrinsicMeasurable>.widest(height: Int): Int = maxOfOrNull {
                it.maxIntrinsicWidth(height)
            } ?: 0

            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints,
            ): MeasureResult {
                // Width comes from the widest child's max intrinsic width at unbounded height.
                val width = resolvePopupListWidth(
                    widest = measurables.widest(Constraints.Infinity),
                    minWidth = minWidthPx(this),
                    maxWidth = ListPopupDefaults.maxWidth.roundToPx(),
                    parentMin = constraints.minWidth,
                    parentMax = constraints.maxWidth,
                )
                val verticalPadding = PopupListVerticalPadding.roundToPx()
                // Every child gets exactly the list width and unbounded height, since the column
                // scrolls.
                val childConstraints = Constraints(
                    minWidth = width,
                    maxWidth = width,
                )
                val placeables = ArrayList<Placeable>(measurables.size)
                val tops = ArrayList<Int>(measurables.size)
                val logicalItems = ArrayList<PopupListItemHandle>(measurables.size)
                val fallbackBoundaries = ArrayList<Pair<Float, Float>>()
                var y = verticalPadding
                measurables.forEach { measurable ->
                    val placeable = measurable.measure(childConstraints)
                    val logicalItem = measurable.popupListItemHandle
                    // A horizontal row supplies cells. Each cell's local top and bottom are
                    // shifted by the row's y, and the row itself is recorded as a fallback band.
                    val cells = (measurable.parentData as? PopupHorizontalRowParentData)
                        ?.cells
                        ?.invoke()
                    if (cells != null) {
                        cells.forEach { cell ->
                            val top = y.toFloat()
                            cell.top = top + cell.localTop
                            cell.bottom = top + cell.localBottom
                            logicalItems += cell
                        }
                        fallbackBoundaries += y.toFloat() to (y + placeable.height).toFloat()
                    } else if (logicalItem != null) {
                        logicalItem.top = y.toFloat()
                        logicalItem.bottom = (y + placeable.height).toFloat()
                        logicalItems += logicalItem
                    } else {
                        // Children without a handle are passed to the host only as a top and
                        // bottom pair.
                        fallbackBoundaries += y.toFloat() to (y + placeable.height).toFloat()
                    }
                    tops += y
                    placeables += placeable
                    y += placeable.height
                }
                val contentHeight = y + verticalPadding
                host.width = width.toFloat()
                host.maskHorizontalMargin = PopupMaskHorizontalMargin.toPx()
                host.maskCornerRadius = PopupMaskCornerRadius.toPx()
                // Called after every top and bottom has been set, so the host sees this pass's
                // bounds.
                host.onPlaced(logicalItems, fallbackBoundaries)
                // viewportMax is set by the outer layout modifier right before this policy
                // measures.
                val snapHeight = snapPopupListHeight(
                    childHeights = placeables.map(Placeable::height),
                    verticalInsets = verticalPadding * 2,
                    maxHeight = host.viewportMax,
                )
                // Written only on change, which avoids needless writes during repeated measures.
                if (host.snappedHeight != snapHeight) host.snappedHeight = snapHeight

                // Reports the full content height. The scroll container shows only the viewport.
                return layout(width, contentHeight) {
                    repeat(placeables.size) { index -> placeables[index].placeRelative(0, tops[index]) }
                }
            }

            /**
             * Sums each child's min intrinsic height at the list's own resolved width, plus both
             * paddings.
             */
            override fun IntrinsicMeasureScope.minIntrinsicHeight(
                measurables: List<IntrinsicMeasurable>,
                width: Int,
            ): Int {
                val minimumWidth = resolvePopupListWidth(
                    widest = measurables.widest(Constraints.Infinity),
                    minWidth = minWidthPx(this),
                    maxWidth = ListPopupDefaults.maxWidth.roundToPx(),
                    parentMin = 0,
                    parentMax = Constraints.Infinity,
                )
                return measurables.fold(PopupListVerticalPadding.roundToPx() * 2) { total, child ->
                    total + child.minIntrinsicHeight(minimumWidth)
                }
            }

            override fun IntrinsicMeasureScope.maxIntrinsicWidth(
                measurables: List<IntrinsicMeasurable>,
                height: Int,
            ): Int = resolvePopupListWidth(
                widest = measurables.widest(height),
                minWidth = minWidthPx(this),
                maxWidth = ListPopupDefaults.maxWidth.roundToPx(),
                parentMin = 0,
                parentMax = Constraints.Infinity,
            )
        }
    }
    // Min constraints reach the list. The scroll bar overlays the same bounds through
    // matchParentSize.
    Box(propagateMinConstraints = true) {
        Layout(
            content = {
                CompositionLocalProvider(LocalPopupListGestureHost provides host) {
                    content()
                }
            },
            modifier = Modifier
                .focusGroup()
                .layout { measurable, constraints ->
                    host.viewportMax = constraints.maxHeight
                    val snappedHeight = host.snappedHeight
                    val placeable = measurable.measure(
                        if (snappedHeight < constraints.maxHeight) {
                            constraints.copy(
                                maxHeight = snappedHeight.coerceAtLeast(constraints.minHeight),
                            )
                        } else {
                            constraints
                        },
                    )
                    layout(placeable.width, placeable.height) { placeable.place(0, 0) }
                }
                .verticalScroll(
                    state = listState,
                    overscrollEffect = overscrollEffect.takeIf { listState.maxValue > 0 },
                )
                .onGloballyPositioned { host.coordinates = it }
                .popupListGestures(
                    host = host,
                    relay = relay?.takeIf { role == PopupListRole.Main },
                    subRelay = relay?.takeIf { role == PopupListRole.Sub },
                    coroutineScope = coroutineScope,
                    touchSlop = touchSlop,
                    performHaptic = performHaptic,
                    performLongPressHaptic = performLongPressHaptic,
                )
                .drawWithContent {
                    drawContent()
                    // buildPath fills the shared path and returns its alpha. At 0 nothing is
                    // drawn. Above 0 the hover colour is drawn over the rows, darkened and faded
                    // by popupMaskColor.
                    val alpha = host.mask.buildPath(host.maskPath, squircleEnabled)
                    if (alpha > 0f) {
                        drawPath(host.maskPath, popupMaskColor(scrollBarColor, alpha))
                    }
                },
            measurePolicy = measurePolicy,
        )
        // The scroll bar is shown only when the content is taller than the viewport.
        if (listState.maxValue > 0) {
            VerticalScrollBar(
                adapter = rememberScrollBarAdapter(listState),
                modifier = Modifier.matchParentSize(),
                contentPadding = PaddingValues(vertical = PopupScrollBarVerticalPadding),
            )
        }
    }
}

/**
 * One loop per press. A down the host accepts starts tracking. Moves within slop can become a long
 * press at the timeout. Moves hand the press to the sub list or move the selection, and up or
 * consumption ends the press.
 */
private fun Modifier.popupListGestures(
    host: PopupListGestureHost,
    relay: PopupGestureRelay?,
    subRelay: PopupGestureRelay?,
    coroutineScope: CoroutineScope,
    touchSlop: Float,
    performHaptic: (CouiHapticEffect) -> Unit,
    performLongPressHaptic: () -> Unit,
): Modifier = pointerInput(host, relay, subRelay) {
    awaitPointerEventScope {
        while (true) {
            // requireUnconsumed = false lets a down that a child already consumed still start a
            // row press.
            val down = awaitFirstDown(requireUnconsumed = false)
            // A down the host does not accept is skipped, and the loop waits for the next one.
            if (host.onDown(down.position.x, down.position.y, coroutineScope) == null) continue
            down.consume()
            // Holding still on a row past this time counts as a long press.
            val longPressTime = down.uptimeMillis + POPUP_SUBMENU_LONG_PRESS_TIMEOUT_MILLIS
            // The sub-menu host that currently owns this press, or null while the main list owns
            // it.
            var relayed: PopupListGestureHost? = null
            var moved = false
            var longPressed = false
            while (true) {
                // No event arrives while the pointer holds still, so the wait for one ends at the
                // long-press time, and a null event fires the long press.
                val event = if (moved || longPressed) awaitPointerEvent() else
                    withTimeoutOrNull(longPressTime - currentEvent.changes.first().uptimeMillis) { awaitPointerEvent() }
                // A timeout marks the long press. Later waits have no deadline.
                if (event == null) {
                    longPressed = true
                    // Haptic feedback fires only when the host accepts the long press on its
                    // active row.
                    if (host.active()?.let { host.onLongPress(it, coroutineScope) } == true) performLongPressHaptic()
                    continue
                }
                // Follows the pointer that went down, falling back to the first change.
                val change = event.changes.firstOrNull { it.id == down.id } ?: event.changes.first()
                // A change consumed by another handler aborts the press in the sub host, the sub
                // panel and the main host.
                if (change.isConsumed) {
                    relayed?.let { it.cancel(it.scope ?: coroutineScope) }
                    relay?.subPanel?.cancel()
                    host.cancel(coroutineScope)
                    break
                }
                change.consume()
                // On release the press ends where it lives: in the sub panel and sub host when
                // relayed, otherwise in the main host.
                if (!change.pressed) {
                    val activeSubHost = relayed
                    if (activeSubHost != null) {
                        relay?.subPanel?.up(relayWindowPoint(host, change.position), change.uptimeMillis)
                        activeSubHost.onUp(activeSubHost.scope ?: coroutineScope)
                    } else {
                        host.onUp(coroutineScope)
                    }
                    break
                }
                // Passing touch slop ends the chance of a long press for this press.
                if (!moved && (change.position - down.position).getDistance() > touchSlop) moved = true
                // Catches the long-press time when events keep arriving within slop, so the
                // timeout never fires.
                if (!moved && !longPressed && change.uptimeMillis >= longPressTime) {
                    longPressed = true
                    if (host.active()?.let { host.onLongPress(it, coroutineScope) } == true) performLongPressHaptic()
                }
                // Each move first tries the sub list. The result says which host owns the press
                // now.
                relayed = relaySubMenuMove(
                    relay,
                    host,
                    relayed,
                    change.position,
                    change.uptimeMillis,
                    coroutineScope,
                    performHaptic,
                )
                // The main list follows the pointer only while no sub host owns the press. Each
                // row switch gives a haptic tick.
                if (relayed == null && host.onMoveTo(change.position.x, change.position.y, coroutineScope)) {
                    performHaptic(CouiHapticEffect.Switch)
                }
            }
        }
    }
}

/**
 * Forwards a pointer position of the main list to the entered sub-menu list.
 * Returns the sub-menu host that now owns the press, or null.
 */
internal fun relaySubMenuMove(
    relay: PopupGestureRelay?,
    host: PopupListGestureHost,
    relayed: PopupListGestureHost?,
    position: Offset,
    uptimeMillis: Long,
    scope: CoroutineScope,
    performHaptic: (CouiHapticEffect) -> Unit,
): PopupListGestureHost? {
    // A sub host counts only while the relay marks it both entered and interactive.
    val subHost = relay?.subHost?.takeIf { relay.subEntered && relay.subInteractive }
    val sourceCoordinates = host.coordinates
    val subCoordinates = subHost?.coordinates
    // Both layouts must be attached to map the point from the main list to the sub list.
    if (subHost != null && sourceCoordinates != null && subCoordinates != null &&
        sourceCoordinates.isAttached && subCoordinates.isAttached
    ) {
        val subScope = subHost.scope ?: scope
        val windowPosition = sourceCoordinates.localToWindow(position)
        val subPosition = subCoordinates.windowToLocal(windowPosition)
        // Leaving the sub list cancels any relayed press there and returns ownership to the main
        // list.
        if (!subHost.isInsideList(subPosition.x, subPosition.y)) {
            if (relayed != null) {
                relayed.cancel(subScope)
                relay?.subPanel?.cancel()
            }
            return null
        }
        // Entering the sub list starts a fresh press in the sub panel and the sub host. If the sub
        // host rejects it, ownership stays with the main list.
        if (relayed !== subHost) {
            relay?.subPanel?.down(windowPosition, uptimeMillis)
            if (subHost.onDown(subPosition.x, subPosition.y, subScope) == null) return null
        } else {
            // Continuing inside the sub list moves its selection, with a haptic tick on a row
            // switch.
            relay?.subPanel?.move(windowPosition, uptimeMillis)
            if (subHost.onMoveTo(subPosition.x, subPosition.y, subScope)) {
                performHaptic(CouiHapticEffect.Switch)
            }
        }
        return subHost
    }
    // When the sub list is gone or not usable, a press it held is cancelled.
    if (relayed != null) {
        relayed.cancel(relayed.scope ?: scope)
        relay?.subPanel?.cancel()
    }
    return null
}

/**
 * Maps a main-list point to window space. It falls back to the local point while detached.
 */
private fun relayWindowPoint(host: PopupListGestureHost, position: Offset): Offset {
    val coordinates = host.coordinates
    if (coordinates == null || !coordinates.isAttached) return position
    return coordinates.localToWindow(position)
}

/**
 * Consumes every pointer change that reaches the panel, so handlers that check consumption ignore
 * those touches.
 */
internal fun Modifier.consumePopupTouches(): Modifier = pointerInput(Unit) {
    awaitPointerEventScope {
        while (true) awaitPointerEvent().changes.forEach(PointerInputChange::consume)
    }
}
