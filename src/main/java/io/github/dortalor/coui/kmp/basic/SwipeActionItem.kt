/*
 * Implements a list row that slides its content sideways to reveal a row of action slots behind
 * it, with an optional trailing delete slot that can also be triggered by over-swiping. A
 * pointer-input detector turns horizontal drags into reveal-offset updates on a
 * SwipeActionItemState. On release, settle decides whether to snap open, snap closed or start
 * deletion. The measure policy measures the slots, writes the menu and item widths back into the
 * state, and places slots and content from the current reveal offset. drawBehind paints the slot
 * backgrounds with the same slotStart geometry, and the state's isOpen and isDeleting flags also
 * drive a tap-to-collapse overlay and the card list divider.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.horizontalDrag
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.input.pointer.util.addPointerInputChange
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.squircle.addLegacySquircleRect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sign

/**
 * Used in onDrag only when fast delete is off and the reveal already exceeds menuWidth: a further
 * opening move of 10px then reveals only 4px.
 */
private const val OVER_SLIDE_DAMPING = 0.4f

private const val PICKUP_RATIO = 0.5f

internal const val PICKUP_STEP = 0.5714286f

internal const val PICKUP_STEP_PAST_MENU = 0.42857143f

/**
 * Velocity threshold in px/s for settle, compared against velocity already converted so that
 * positive means opening.
 */
private const val FLING_VELOCITY = 1000f

internal const val SLIDE_OUT_DURATION_MILLIS = 330

internal const val COLLAPSE_DURATION_MILLIS = 400

internal const val COLLAPSE_DELAY_MILLIS = 10L

private const val SHRINK_MAX_DURATION_MILLIS = 200

internal val DeleteEase = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)

internal val SlideEase = CubicBezierEasing(0.133f, 0f, 0.3f, 1f)

/**
 * A damping ratio of 1 is critical damping, so settling and collapsing reach the target without
 * overshoot.
 */
internal val SettleSpring = spring<Float>(dampingRatio = 1f, stiffness = 200f)

/**
 * Built lazily on first use and shared by every item; the paths are filled white with even-odd
 * fill, and autoMirror flips the icon in RTL.
 */
private val SlideDeleteIcon: ImageVector by lazy {
    ImageVector.Builder(
        name = "SlideDelete",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
        autoMirror = true,
    ).apply {
        listOf(
            "M9,18.45a0.69,0.69 0,0 0,0.67 -0.72L9.45,10a0.7,0.7 0,1 0,-1.4 0l0.25,7.75A0.71,0.71 0,0 0,9 18.45Z",
            "M15,18.45a0.7,0.7 0,0 0,0.72 -0.68L16,10a0.69,0.69 0,0 0,-0.67 -0.72,0.71 0.71,0 0,0 -0.73,0.68l-0.25,7.75A0.7,0.7 0,0 0,15 18.45Z",
            "M12,18.45a0.7,0.7 0,0 0,0.7 -0.7V10a0.7,0.7 0,0 0,-1.4 0v7.75A0.7,0.7 0,0 0,12 18.45Z",
            "M20.25,4.3L15.51,4.3L15,2.67A2,2 0,0 0,13.07 1.3L10.94,1.3A2,2 0,0 0,9 2.67L8.5,4.3L3.75,4.3a0.7,0.7 0,0 0,0 1.4h0.59l0.89,15.12a2,2 0,0 0,2 1.88h9.55a2,2 0,0 0,2 -1.88L19.66,5.7h0.59a0.7,0.7 0,0 0,0 -1.4ZM10.37,3.11a0.6,0.6 0,0 1,0.57 -0.41h2.13a0.6,0.6 0,0 1,0.56 0.41L14,4.3L10,4.3ZM17.37,20.74a0.61,0.61 0,0 1,-0.6 0.56L7.23,21.3a0.6,0.6 0,0 1,-0.6 -0.56l-0.88,-15L18.26,5.74Z",
        ).forEach { pathData ->
            addPath(
                pathData = addPathNodes(pathData),
                fill = SolidColor(Color.White),
                pathFillType = PathFillType.EvenOdd,
            )
        }
    }.build()
}

/**
 * Remembered so the same state survives recomposition; this is the default for SwipeActionItem's
 * state parameter.
 */
@Composable
public fun rememberSwipeActionItemState(): SwipeActionItemState =
    remember { SwipeActionItemState() }

@Composable
public fun SwipeActionItem(
    actions: List<SwipeAction>,
    onActionClick: (index: Int) -> Unit,
    modifier: Modifier = Modifier,
    state: SwipeActionItemState = rememberSwipeActionItemState(),
    enabled: Boolean = true,
    onDelete: (() -> Unit)? = null,
    fastDeleteEnabled: Boolean = false,
    deleteContentDescription: String? = null,
    menuStyle: SwipeActionMenuStyle = SwipeActionMenuStyle.Rect,
    actionMinWidth: Dp = SwipeActionItemDefaults.actionMinWidth,
    colors: SwipeActionItemColors = SwipeActionItemDefaults.swipeActionItemColors(),
    textStyle: TextStyle = SwipeActionItemDefaults.textStyle(),
    content: @Composable () -> Unit,
) {
    // Drag, settle, delete and collapse animations all run in this composition-bound scope.
    val scope = rememberCoroutineScope()
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Holding the callbacks in updated state lets the remembered lambdas and the pointerInput
    // block call the latest ones without being recreated.
    val currentOnActionClick = rememberUpdatedState(onActionClick)
    val currentOnDelete = rememberUpdatedState(onDelete)
    val hasDelete = onDelete != null
    // Fast delete has no effect unless onDelete is given.
    val fastDeleteActive = fastDeleteEnabled && hasDelete

    // The delete slot is always appended last, which isDeleteSlot relies on when it tests index ==
    // slotCount - 1.
    val visibleActions = if (hasDelete) {
        actions + SwipeAction(icon = SlideDeleteIcon, contentDescription = deleteContentDescription)
    } else {
        actions
    }
    val slotCount = visibleActions.size
    val hasColoredActions = visibleActions.any { it.color != Color.Unspecified }
    val slotColors = visibleActions.map { if (it.color != Color.Unspecified) it.color else colors.containerColor }
    // Shared buffer: measure writes each slot's width, and placement and drawBehind read it. It is
    // recreated only when slotCount changes.
    val slotWidths = remember(slotCount) { FloatArray(slotCount) }
    val isRoundRect = menuStyle == SwipeActionMenuStyle.RoundRect
    // One Path is reused for every round-rect draw; drawRoundRectMirrored resets it before each
    // use.
    val roundRectPath = remember { Path() }

    // The isDeleting check stops a second delete from starting while one runs; onDelete is invoked
    // only after the delete animation returns.
    val onSwipeDelete = remember(state, scope, currentOnDelete) {
        { isFast: Boolean ->
            if (!state.isDeleting) {
                scope.launch {
                    state.runDeleteAnimation(isFast)
                    currentOnDelete.value?.invoke()
                }
            }
            Unit
        }
    }

    val cardListPosition = LocalCardListPosition.current
    // LocalCardListItem is read only when the item sits in a card list, meaning its position is
    // not None.
    val cardListItem = cardListPosition.takeIf { it != CardListPosition.None }?.let { LocalCardListItem.current }
    if (cardListItem != null) {
        LaunchedEffect(cardListItem, state) {
            try {
                // Hides the card list divider while the menu is open or deleting; the finally
                // block restores it when the effect leaves composition or its keys change.
                snapshotFlow { state.isOpen || state.isDeleting }.collect {
                    cardListItem.dividerSuppressed = it
                }
            } finally {
                cardListItem.dividerSuppressed = false
            }
        }
    }

    // No gesture handling is installed when the item is disabled or has no slots.
    val swipeModifier = if (enabled && slotCount > 0) {
        Modifier.pointerInput(
            state,
            isRtl,
            fastDeleteActive,
            slotCount,
        ) {
            // The menu opens on a leftward drag, or a rightward one in RTL.
            val direction = if (isRtl) 1f else -1f
            // canStart refuses during deletion; when closed it accepts only drags in the opening
            // direction, and when open it accepts either direction so the user can close. In LTR,
            // dx = -20 gives dx * direction = 20, so the drag starts.
            detectSwipeGestures(
                canStart = { dx -> !state.isDeleting && (state.isOpen || dx * direction > 0f) },
                onDragStart = {},
                onDrag = { dx ->
                    val reveal = state.revealOffset
                    var delta = dx * direction
                    if (!fastDeleteActive && delta > 0f && reveal > state.menuWidth) delta *= OVER_SLIDE_DAMPING
                    scope.launch { state.scrollRevealTo((reveal + delta).coerceAtLeast(0f)) }
                },
                onDragEnd = { velocityX ->
                    settle(state, velocityX * direction, fastDeleteActive, scope, onSwipeDelete, density)
                },
                onDragCancel = { settleAfterCancel(state, scope) },
            )
        }
    } else {
        Modifier
    }
    // clipToBounds keeps the shifted content and the revealed slots from painting outside the
    // item.
    val finalModifier = modifier
        .clipToBounds()
        .then(swipeModifier)
        .drawBehind {
            val reveal = state.revealOffset
            val menuWidth = state.menuWidth
            // A closed item has nothing behind it to paint.
            if (reveal <= 0f || slotCount == 0) return@drawBehind
            val w = size.width
            if (isRoundRect) {
                val startMarginPx = SwipeActionItemDefaults.roundRectStartMargin.roundToPx().toFloat()
                val actionGapPx = SwipeActionItemDefaults.roundRectActionGap.roundToPx().toFloat()
                // The corner radius is capped at half the height.
                val radiusPx = minOf(size.height / 2f, SwipeActionItemDefaults.roundRectCornerRadius.roundToPx().toFloat())
                // While deleting with no per-slot colors, a single round rect spans from the
                // reveal edge to the end margin instead of one rect per slot.
                if (state.isDeleting && !hasColoredActions) {
                    val endMarginPx = SwipeActionItemDefaults.roundRectEndMargin.roundToPx().toFloat()
                    drawRoundRectMirrored(roundRectPath, colors.containerColor, w - reveal + startMarginPx, w - endMarginPx, radiusPx, isRtl)
                } else {
                    var i = 0
                    while (i < slotCount) {
                        // Start margin and gaps are added exactly as in placement, so each
                        // background lines up with its slot.
                        val left = startMarginPx + i * actionGapPx + slotStart(i, slotCount, slotWidths, reveal, w, menuWidth, state, spreads = false)
                        val right = left + slotWidths[i]
                        drawRoundRectMirrored(roundRectPath, slotColors[i], left, right, radiusPx, isRtl)
                        i++
                    }
                }
                return@drawBehind
            }

            // The container color fills the whole revealed strip from w - reveal to w beneath the
            // per-slot colors.
            drawRectMirrored(colors.containerColor, w - reveal, w, isRtl)
            if (hasColoredActions) {
                // Spreading past the menu opens gaps of pastMenu / (slotCount + 1) between slots.
                // For example, reveal 300, menu 200 and 3 slots give pastMenu 100 and overlap 25,
                // and each rect widens by half the overlap on each side to close those gaps.
                val pastMenu = if (state.isDeleting) 0f else (reveal - menuWidth).coerceAtLeast(0f)
                val overlap = (pastMenu / (slotCount + 1f)).roundToInt().toFloat()
                var i = 0
                while (i < slotCount) {
                    val left = slotStart(i, slotCount, slotWidths, reveal, w, menuWidth, state, spreads = true)
                    val right = left + slotWidths[i]
                    // The first slot extends left by the full overlap so it reaches the reveal
                    // edge, and the last slot runs to the item's end.
                    val drawLeft = if (i == 0 && slotCount > 1) left - overlap else left - overlap / 2f
                    val drawRight = if (i == slotCount - 1) w else right + overlap / 2f
                    drawRectMirrored(slotColors[i], drawLeft, drawRight, isRtl)
                    i++
                }
            }
        }

    // The policy reads the state on each pass, so it only needs recreating when the slot count,
    // buffer, style or state object changes.
    val measurePolicy = remember(slotCount, slotWidths, isRoundRect, state) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints,
            ): MeasureResult {
                // Child order is fixed: slots at 0 until slotCount, content at slotCount, overlay
                // at slotCount + 1. The content gets minHeight 0 so it chooses its own height.
                val contentPlaceable = measurables[slotCount].measure(constraints.copy(minHeight = 0))
                val itemWidth = contentPlaceable.width
                val itemHeight = contentPlaceable.height
                // Slots are forced to the content height but have no width bound, so each takes
                // its own width, at least actionMinWidth.
                val slotConstraints = Constraints(minHeight = itemHeight, maxHeight = itemHeight)
                val slotPlaceables = ArrayList<Placeable>(slotCount)
                for (i in 0 until slotCount) {
                    slotPlaceables.add(measurables[i].measure(slotConstraints))
                }
                // The menu width is the sum of the slot widths. For round rects it also includes
                // the start margin, the gaps between slots and the end margin; with slots of 60,
                // 60 and 60 px and 8 px margins and gaps, it is 180 + 8 + 16 + 8 = 212.
                var menuWidthPx = 0f
                for ((i, p) in slotPlaceables.withIndex()) {
                    slotWidths[i] = p.width.toFloat()
                    menuWidthPx += p.width.toFloat()
                }
                val roundRectStartMarginPx = if (isRoundRect) SwipeActionItemDefaults.roundRectStartMargin.roundToPx() else 0
                val roundRectActionGapPx = if (isRoundRect) SwipeActionItemDefaults.roundRectActionGap.roundToPx() else 0
                if (isRoundRect && slotCount > 0) {
                    menuWidthPx += (
                        roundRectStartMarginPx +
                            (slotCount - 1) * roundRectActionGapPx +
                            SwipeActionItemDefaults.roundRectEndMargin.roundToPx()
                    ).toFloat()
                }
                // The drag, draw and settle code read these widths from the state, so they are
                // valid only after a measure pass.
                state.menuWidth = menuWidthPx
                state.itemWidth = itemWidth.toFloat()
                // The overlay is sized like the content and moves with it, so it covers the
                // content exactly.
                val overlayPlaceable = measurables[slotCount + 1].measure(Constraints.fixed(itemWidth, itemHeight))
                val fraction = state.heightFraction
                // heightFraction scales the reported height. For example, 100px of content with a
                // fraction of 0.25 reports 25px, still within the incoming constraints.
                val outHeight = constraints.constrainHeight((itemHeight * fraction).roundToInt())
                val menuWidth = menuWidthPx
                return layout(itemWidth, outHeight) {
                    // The reveal offset is read inside the placement block, so a reveal change
                    // only re-places children and does not re-measure them.
                    val reveal = state.revealOffset
                    for ((i, p) in slotPlaceables.withIndex()) {
                        val x = roundRectStartMarginPx +
                            i * roundRectActionGapPx +
                            slotStart(i, slotCount, slotWidths, reveal, itemWidth.toFloat(), menuWidth, state, spreads = !isRoundRect)
                        // Positions are computed in LTR terms; placeRelative mirrors them in RTL,
                        // while drawBehind mirrors by hand.
                        p.placeRelative(x.roundToInt(), 0)
                    }
                    // Content and overlay shift toward the start by the reveal offset, exposing
                    // the slots at the end.
                    contentPlaceable.placeRelative(-reveal.roundToInt(), 0)
                    overlayPlaceable.placeRelative(-reveal.roundToInt(), 0)
                }
            }
        }
    }

    Layout(
        content = {
            for (index in 0 until slotCount) {
                val action = visibleActions[index]
                val isDeleteSlot = hasDelete && index == slotCount - 1
                val actionContentColor = colors.contentColor
                val onSlotClick = remember(state, isDeleteSlot, onSwipeDelete, currentOnActionClick, index) {
                    {
                        // Slot taps are ignored while a deletion animation runs.
                        if (!state.isDeleting) {
                            if (isDeleteSlot) {
                                // A tap on the delete slot uses the non-fast delete animation.
                                onSwipeDelete(false)
                            } else {
                                currentOnActionClick.value(index)
                            }
                        }
                    }
                }
                SwipeActionSlot(
                    action = action,
                    minWidth = actionMinWidth,
                    contentColor = actionContentColor,
                    textStyle = textStyle,
                    onClick = onSlotClick,
                )
            }
            // The item's own content.
            Box(contentAlignment = Alignment.TopStart, propagateMinConstraints = true) { content() }
            // Overlay that collapses the open menu on tap; an empty placeholder otherwise.
            if (state.isOpen && !state.isDeleting) {
                // Taps on the shifted content collapse the menu with the settle spring and show no
                // ripple.
                val interactionSource = remember { MutableInteractionSource() }
                val onCollapse = remember(scope, state) {
                    {
                        scope.launch { state.animateRevealTo(0f, SettleSpring) }
                        Unit
                    }
                }
                Box(
                    modifier = Modifier.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onCollapse,
                    ),
                )
            } else {
                // This placeholder keeps the child count at slotCount + 2, so
                // measurables[slotCount + 1] exists in every state.
                Box(modifier = Modifier)
            }
        },
        modifier = finalModifier,
        measurePolicy = measurePolicy,
    )
}

// Start x of slot [index]: the widths of the slots before it plus the slot's offset for the
// current reveal, spread past the menu width or driven by the fast-delete offset.
private fun slotStart(
    index: Int,
    count: Int,
    widths: FloatArray,
    reveal: Float,
    width: Float,
    menu: Float,
    state: SwipeActionItemState,
    spreads: Boolean,
): Float {
    // Sum of the widths of all earlier slots.
    var preceding = 0f
    for (i in 0 until index) {
        preceding += widths[i]
    }
    val step = index + 1
    val upOffset = state.fastDeleteUpOffset
    // Fast-delete branch: the start moves from base + shift toward base + 2 * shift as reveal
    // grows from upOffset by base. For example, width 400, upOffset 300, menu 200, 3 slots and
    // slot 0 give shift 25 and base 100, so the start is 125 at reveal 300 and 150 at reveal 400.
    // The minimum of 1 avoids dividing by zero when upOffset equals width.
    val start = if (state.isDeleting && upOffset >= 0f) {
        val shift = step * (upOffset - menu) / (count + 1f)
        val base = width - upOffset
        base + shift + shift * (reveal - upOffset) / base.coerceAtLeast(1f)
    } else if (state.isDeleting) {
        // Other deletions pin the slots at the menu edge: width 400, menu 200 and reveal 350 give
        // 200.
        width - min(reveal, menu)
    } else if (!spreads) {
        // Non-spreading slots stay packed against the reveal edge.
        width - reveal
    } else {
        // Each slot shifts by step * excess / (count + 1). With reveal 300, menu 200 and 3 slots,
        // the shifts are 25, 50 and 75, leaving four equal 25px gaps including the one at the
        // item's end.
        width - reveal + step * (reveal - menu).coerceAtLeast(0f) / (count + 1f)
    }
    return start + preceding
}

/**
 * Takes LTR coordinates and reflects them about the width in RTL; an empty or inverted span draws
 * nothing.
 */
private fun DrawScope.drawRectMirrored(color: Color, left: Float, right: Float, isRtl: Boolean) {
    val drawLeft = if (isRtl) size.width - right else left
    val drawRight = if (isRtl) size.width - left else right
    if (drawRight <= drawLeft) return
    drawRect(
        color = color,
        topLeft = Offset(drawLeft, 0f),
        size = Size(drawRight - drawLeft, size.height),
    )
}

private fun DrawScope.drawRoundRectMirrored(
    path: Path,
    color: Color,
    left: Float,
    right: Float,
    radius: Float,
    isRtl: Boolean,
) {
    val drawLeft = if (isRtl) size.width - right else left
    val drawRight = if (isRtl) size.width - left else right
    if (drawRight <= drawLeft) return
    // The shared path is cleared and rebuilt for each rect so earlier shapes don't accumulate.
    path.reset()
    path.addLegacySquircleRect(drawRight - drawLeft, size.height, radius, drawLeft)
    drawPath(path, color)
}

/**
 * Called on drag end with velocity in reveal terms, positive meaning opening, and with density so
 * the dp defaults can be converted to px.
 */
internal fun settle(
    state: SwipeActionItemState,
    velocity: Float,
    fastDelete: Boolean,
    scope: CoroutineScope,
    startDelete: (Boolean) -> Unit,
    density: Float,
) {
    // A running deletion owns the offset, so releasing the drag changes nothing.
    if (state.isDeleting) return
    val reveal = state.revealOffset
    val menuWidth = state.menuWidth
    if (fastDelete) {
        val overSlidePx = SwipeActionItemDefaults.fastDeleteOverSlide.value * density
        val quickSlopPx = SwipeActionItemDefaults.fastDeleteQuickSlop.value * density
        // Because && binds tighter than ||, deletion starts on a fast opening fling past the quick
        // slop beyond the menu, or on any release past the over-slide distance beyond the menu.
        if (velocity > FLING_VELOCITY && reveal > quickSlopPx + menuWidth || reveal > overSlidePx + menuWidth) {
            startDelete(true)
            return
        }
    }
    // Flings decide open or closed only when fast delete is off; with fast delete on, the position
    // alone decides.
    val openByFling = !fastDelete && velocity > FLING_VELOCITY
    val closeByFling = !fastDelete && velocity < -FLING_VELOCITY
    // Unless a fling decides, the menu opens when reveal passes half the menu. With a 200px menu,
    // a reveal of 120 opens it and 80 closes it.
    val target = if (openByFling || (!closeByFling && reveal - 0.5f * menuWidth > 0f)) menuWidth else 0f
    scope.launch { state.animateRevealTo(target, SettleSpring) }
}

/**
 * Same half-menu rule as settle but ignores velocity, and moves with scrollRevealTo instead of the
 * spring.
 */
internal fun settleAfterCancel(state: SwipeActionItemState, scope: CoroutineScope) {
    if (state.isDeleting) return
    val target = if (state.revealOffset - state.menuWidth * 0.5f > 0f) state.menuWidth else 0f
    scope.launch { state.scrollRevealTo(target) }
}

@Composable
private fun SwipeActionSlot(
    action: SwipeAction,
    minWidth: Dp,
    contentColor: Color,
    textStyle: TextStyle,
    onClick: () -> Unit,
) {
    // Each slot is at least minWidth wide and clickable without indication. onClickLabel and
    // Role.Button come from the action for accessibility.
    val slotModifier = Modifier
        .defaultMinSize(minWidth = minWidth)
        .clickable(
            interactionSource = null,
            indication = null,
            onClickLabel = action.contentDescription,
            role = Role.Button,
            onClick = onClick,
        )
        .padding(horizontal = SwipeActionItemDefaults.actionTextPadding, vertical = 0.dp)
    Box(modifier = slotModifier, contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            // Icon and label are both optional and stack vertically; the label is one clipped
            // line.
            action.icon?.let {
                Icon(imageVector = it, contentDescription = action.contentDescription, tint = contentColor)
            }
            action.label?.let {
                Text(
                    text = it,
                    color = contentColor,
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                    style = textStyle,
                )
            }
        }
    }
}

// Horizontal-first drag that consumes once claimed: it claims only when |dx| > touchSlop and
// 0.5*|dx| > |dy|, gives up on vertical movement past the slop, and while undecided lets other
// handlers consume the event in the Final pass first.
internal suspend fun PointerInputScope.detectSwipeGestures(
    canStart: (initialDx: Float) -> Boolean,
    onDragStart: (totalDx: Float) -> Unit,
    onDrag: (dx: Float) -> Unit,
    onDragEnd: (velocityX: Float) -> Unit,
    onDragCancel: () -> Unit,
) {
    awaitEachGesture {
        // requireUnconsumed = false lets a down already consumed by the content still begin a
        // swipe.
        val down = awaitFirstDown(requireUnconsumed = false)
        val touchSlop = viewConfiguration.touchSlop
        var totalDx = 0f
        var totalDy = 0f
        var claimed: PointerInputChange? = null

        // 1. Probe: accumulate movement until the gesture is claimed or rejected.
        while (claimed == null) {
            val event = awaitPointerEvent()
            // If the tracked pointer is gone from the event, the gesture is abandoned.
            val change = event.changes.firstOrNull { it.id == down.id } ?: return@awaitEachGesture
            // A lifted pointer, or one consumed by another handler, ends the probe without
            // claiming.
            if (!change.pressed || change.isConsumed) return@awaitEachGesture
            val delta = change.positionChange()
            totalDx += delta.x
            totalDy += delta.y
            val horizontal = abs(totalDx)
            val vertical = abs(totalDy)
            // With a touch slop of 8, dx 10 and dy 4 claim because 5 > 4. With dy 6 nothing is
            // claimed, and probing continues until the vertical total passes 8.
            if (horizontal > touchSlop && horizontal * 0.5f > vertical) {
                // A refused start ends the gesture without consuming anything.
                if (!canStart(totalDx)) return@awaitEachGesture
                claimed = change
                continue
            }
            if (vertical > touchSlop) return@awaitEachGesture // vertical movement: leave it to others
            awaitPointerEvent(PointerEventPass.Final) // let other handlers consume this event first
            // The same change object is checked again after the other handlers' passes.
            if (change.isConsumed) return@awaitEachGesture
        }

        // 2. Claimed: consume each event while dragging.
        val velocityTracker = VelocityTracker()
        velocityTracker.addPointerInputChange(claimed)
        // Consuming the claiming event stops parents and siblings from also acting on it.
        claimed.consume()
        onDragStart(totalDx)
        // The event that crossed the slop already moved past it; withhold the slop portion so the
        // drag doesn't jump ahead of the finger.
        onDrag(totalDx - sign(totalDx) * touchSlop)
        // horizontalDrag returns false when the pointer is cancelled or consumed elsewhere, which
        // leads to onDragCancel instead of onDragEnd.
        val completed = horizontalDrag(claimed.id) { change ->
            velocityTracker.addPointerInputChange(change)
            onDrag(change.positionChange().x)
            change.consume()
        }
        // The velocity is the raw x in px/s; the caller converts it to the opening direction.
        if (completed) onDragEnd(velocityTracker.calculateVelocity().x) else onDragCancel()
    }
}
