/*
 * Draws a floating, rounded-capsule bottom navigation bar in Compose, with an optional round
 * expansion slot beside it that is joined to the capsule by a shader-drawn neck when runtime
 * shaders are available. All the pieces share one FloatingNavigationBarState. The capsule's
 * measure policy sizes the items with floatingNavigationBarLayout and writes the target width,
 * each item's bounds and any large-icon bounds into that state. The outer measure policy measures
 * the capsule first, then reads that width, picks positions with floatingNavigationBarPositions
 * and publishes a FloatingNavigationBarTargets value. A LaunchedEffect turns that value into
 * animated positions, and later layout passes place the capsule and slot from those positions.
 * Items find the state through a composition local and reach the capsule layout through a
 * FloatingNavigationItemHandle used as their layout id.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.Image
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.captionBar
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em

import io.github.dortalor.coui.kmp.effect.COUIMaterialEffect
import io.github.dortalor.coui.kmp.effect.LocalCOUIMaterialEffectEnabled
import io.github.dortalor.coui.kmp.effect.LocalMaterialBackdrop
import io.github.dortalor.coui.kmp.effect.MaterialBackdropProvider
import io.github.dortalor.coui.kmp.effect.ShadowEdgePresets
import io.github.dortalor.coui.kmp.effect.ShadowEdgeShader
import io.github.dortalor.coui.kmp.effect.SpotLightShader
import io.github.dortalor.coui.kmp.effect.SpotLightState
import io.github.dortalor.coui.kmp.effect.SpotLightType
import io.github.dortalor.coui.kmp.effect.StrokeEffectParams
import io.github.dortalor.coui.kmp.effect.TouchMotion
import io.github.dortalor.coui.kmp.effect.couiTouchMotion
import io.github.dortalor.coui.kmp.effect.frameworkEdgeBlendMode
import io.github.dortalor.coui.kmp.effect.splitFrameworkStroke
import io.github.dortalor.coui.kmp.shader.RuntimeShader
import io.github.dortalor.coui.kmp.shader.asBrush
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported
import io.github.dortalor.coui.kmp.squircle.SquircleShape
import io.github.dortalor.coui.kmp.squircle.squircleBackground
import io.github.dortalor.coui.kmp.squircle.squircleSurface
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.graphicsLayerWithOverflow
import io.github.dortalor.coui.kmp.utils.layerOverflow

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Edge and shadow parameters for the capsule in light theme. configureFloatingNavigationBarEdge
 * reads their shadow fade fields, the edge alpha and angle, and the edge width, which it treats as
 * dp.
 */
val FloatingNavigationBarStrokeLight: StrokeEffectParams = StrokeEffectParams(0.25f, 2.5f, 0.0f, 0.1f, 1.0f, 1.0f)

/**
 * Dark-theme counterpart of FloatingNavigationBarStrokeLight, chosen when COUITheme reports a dark
 * color scheme.
 */
val FloatingNavigationBarStrokeDark: StrokeEffectParams = StrokeEffectParams(0.8f, 2.5f, 0.0f, 0.03f, 1.0f, 1.0f)

/**
 * Module-visible spring built with the same first two arguments as ReorderSpring; only the third
 * argument differs.
 */
internal val BoundsSpring = TouchMotion.spring(0.55f, 0.35f, 0.5f)

/**
 * Drives reorderProgress from 0 to 1 after the item count changes, which slides each item from its
 * old center to its new one.
 */
private val ReorderSpring = TouchMotion.spring(0.55f, 0.35f, 0.001f)


/**
 * Static local that hands the capsule's state to items; outside a bar it is null, so an item falls
 * back to its own selected flag.
 */
private val LocalFloatingNavigationBarState = staticCompositionLocalOf<FloatingNavigationBarState?> { null }

// Layout ids used to find the children of the outer bar layout.
private const val CAPSULE_LAYOUT_ID = "floatingNavigationBarCapsule"

/**
 * The large-icon child is an empty box sized at measure time to the part of a large icon that
 * rises above the capsule, so taps there still reach that item.
 */
private const val LARGE_ICON_LAYOUT_ID = "floatingNavigationBarLargeIcon"

private const val EXPANSION_LAYOUT_ID = "floatingNavigationBarExpansion"

/**
 * Fraction of the label text size used as top padding above both labels of an item.
 */
private const val FONT_PADDING_TOP_EM: Float = 0.12841797f

/**
 * Floating bar with an optional expansion slot. With a material effect and a provided backdrop the
 * capsule color becomes transparent, so the backdrop shows through. visible animates the capsule
 * in or out. expansionVisible shows or hides the slot only when an expansion composable is given.
 */
@Composable
fun FloatingNavigationBar(
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    visible: Boolean = true,
    expansionVisible: Boolean = true,
    materialEffect: Boolean = LocalCOUIMaterialEffectEnabled.current,
    showDivider: Boolean = false,
    defaultWindowInsetsPadding: Boolean = true,
    color: Color = FloatingNavigationBarDefaults.color(),
    cornerRadius: Dp = FloatingNavigationBarDefaults.CornerRadius,
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    horizontalOutSidePadding: Dp = FloatingNavigationBarDefaults.HorizontalOutSidePadding,
    shadowElevation: Dp = FloatingNavigationBarDefaults.ShadowElevation,
    expansion: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // Created once per call site and shared by the outer layout, the capsule, its items and both
    // effects below.
    val state = remember { FloatingNavigationBarState() }
    val isDark = COUITheme.colorScheme.isDark
    // Both a slot composable and expansionVisible are required. This flag keys the outer measure
    // policy and the slot scale effect.
    val expansionActive = expansion != null && expansionVisible
    val backdropProvider = if (materialEffect) LocalMaterialBackdrop.current else null
    // A transparent container also makes metaballBackdrop non-null below, because its alpha is
    // below 1.
    val containerColor = if (backdropProvider != null) Color.Transparent else color

    // Each new target from the measure pass snaps the bounds the first time and on a width
    // change, and otherwise animates each bound that moved.
    LaunchedEffect(state) {
        // The measure pass writes targets only when they differ from the current ones, so repeated
        // equal layouts do not restart the collector's animations. The collector gets a fresh
        // holder and this effect's coroutine scope.
        snapshotFlow { state.targets }
            .filterNotNull()
            .collect(TargetsCollector<Unit>(Ref.ObjectRef(), state, this))
    }

    // Restarts each time expansionActive flips. On the very first run it snaps, so the initial
    // frame shows the slot at its final scale instead of springing into place.
    LaunchedEffect(expansionActive) {
        val targetScale = if (expansionActive) 1f else FloatingNavigationBarDefaults.ExpansionHiddenScale
        if (!state.expansionStarted) {
            state.expansionStarted = true
            state.expansionScale.snapTo(targetScale)
        } else {
            // Any later toggle springs from the current scale, so toggling again mid-flight
            // reverses smoothly.
            state.expansionScale.animateTo(targetScale, TouchMotion.spring(0.55f, 0.35f, 0.001f))
        }
    }

    // Two neck shader programs, only when the material effect is on and runtime shaders are
    // supported. A null value turns off neck drawing entirely.
    val metaballPrograms = remember(materialEffect) {
        if (materialEffect && isRuntimeShaderSupported()) {
            List(2) { RuntimeShader(SearchBarMetaballShader.source) }
        } else null
    }
    // Backdrop layers for the neck are used only when the container is not fully opaque, for
    // example when it is transparent under a backdrop provider.
    val metaballBackdrop = if (containerColor.alpha < 1f) FloatingNavigationBarDefaults.backdropSpec(isDark).let { spec ->
        listOf(spec.layer1 to spec.mode1, spec.layer2 to spec.mode2)
    } else null
    // When enabled, keeps the bar above the bottom navigation-bar and caption-bar insets.
    val insetModifier = if (defaultWindowInsetsPadding) {
        Modifier
            .windowInsetsPadding(WindowInsets.navigationBars.only(WindowInsetsSides.Bottom))
            .windowInsetsPadding(WindowInsets.captionBar.only(WindowInsetsSides.Bottom))
    } else Modifier
    // Insets and horizontal padding come before measuring, so the outer measure policy's maxWidth
    // already excludes the outside padding on both sides.
    val outerModifier = modifier
        .fillMaxWidth()
        .then(insetModifier)
        .padding(horizontal = horizontalOutSidePadding)
    Column(modifier = outerModifier) {
        // Pixel form of the outside padding; the measure policy adds it back twice to judge the
        // compact breakpoint against the full width.
        val horizontalOuterSidePadding = with(LocalDensity.current) { horizontalOutSidePadding.roundToPx() }
        val surfaceModifier = Modifier
            .fillMaxWidth()
            .then(
                if (metaballPrograms == null || expansion == null) Modifier
                else Modifier.drawWithContent {
                    // The children are drawn first, so the neck is painted over them. It spans
                    // from the capsule rect to the slot rect at the current scale and fades with
                    // the slot.
                    drawContent()
                    with(SearchBarMetaballShader) { drawNeck(
                        metaballPrograms,
                        state.capsuleRect,
                        state.expansionRect(state.expansionScale.value),
                        state.expansionAlpha(),
                        metaballBackdrop,
                        color,
                    ) }
                }
            )
        // Remembered per key. Animated values and state fields are read inside the lambda, so when
        // they change, layout reruns without a new policy.
        val surfaceMeasurePolicy = remember(expansionActive, horizontalOuterSidePadding, horizontalAlignment) {
            MeasurePolicy { measurables, constraints ->
                val availableWidth = constraints.maxWidth
                val verticalOuterSidePadding = FloatingNavigationBarDefaults.VerticalOutSidePadding.roundToPx()
                val itemHeight = FloatingNavigationBarDefaults.Height.roundToPx()
                val slotSize = FloatingNavigationBarDefaults.ExpansionSlotSize.roundToPx()
                val spacing = FloatingNavigationBarDefaults.ExpansionSpacing.roundToPx()
                // Measured before state.capsuleTargetWidth is read, because the capsule's own
                // policy writes that width. With the slot active, the capsule's max width leaves
                // room for the slot: 360 px available, a 48 px slot and 8 px spacing give a 304 px
                // maximum.
                val capsulePlaceable = measurables.first { it.layoutId == CAPSULE_LAYOUT_ID }
                    .measure(
                        Constraints(
                            maxWidth = if (expansionActive) (availableWidth - slotSize - spacing).coerceAtLeast(0) else availableWidth,
                            maxHeight = itemHeight
                        )
                    )
                // Target width, not the animated one, so positions aim for where the capsule will
                // end up.
                val menuWidth = state.capsuleTargetWidth
                // Compact when the full width, outside padding included, is below the breakpoint.
                // In that case the capsule and slot go to opposite edges.
                val compactExpansion = availableWidth + horizontalOuterSidePadding * 2 <
                    FloatingNavigationBarDefaults.CompactWidthBreakpoint.roundToPx()
                // Start maps to -1 and End to 1; any other horizontal alignment centers the
                // capsule.
                val horizontalAlignmentSign = when (horizontalAlignment) {
                    Alignment.Start -> -1
                    Alignment.End -> 1
                    else -> 0
                }
                val (targetMenuLeft, targetSlotLeft) = floatingNavigationBarPositions(
                    availableWidth = availableWidth,
                    menuWidth = menuWidth,
                    slotSize = slotSize,
                    spacing = spacing,
                    expansionActive = expansionActive,
                    compact = compactExpansion,
                    alignment = horizontalAlignmentSign
                )
                val targets = FloatingNavigationBarTargets(availableWidth, targetMenuLeft.toFloat(), menuWidth.toFloat(), targetSlotLeft.toFloat(), expansionActive)
                // Publishes a new targets value only on change, and that change wakes the
                // snapshotFlow collector.
                if (state.targets != targets) state.targets = targets
                // Until the state is initialized, the capsule and slot sit at their targets. After
                // that they follow the animated values the collector drives.
                val menuLeft = if (state.initialized) state.menuLeft.value.roundToInt() else targetMenuLeft
                val slotLeft = if (state.initialized) state.slotLeft.value else targetSlotLeft.toFloat()
                // Measured without constraints, so the slot keeps its own size and is centered on
                // the slot area below.
                val slotPlaceable = measurables.firstOrNull { it.layoutId == EXPANSION_LAYOUT_ID }?.measure(Constraints())
                // The slot stops being placed only after hiding has fully settled: inactive, not
                // animating, and within 0.001 of the hidden scale. While it shrinks, it stays
                // placed and visible.
                val slotRemoved = !expansionActive && !state.expansionScale.isRunning &&
                        state.expansionScale.value <= FloatingNavigationBarDefaults.ExpansionHiddenScale + 0.001f
                val containerHeight = verticalOuterSidePadding * 2 + itemHeight
                // Absolute x of the capsule, mirrored in RTL because placeRelative mirrors by
                // itself but the rects stored in state are absolute. With width 400, menuLeft 20
                // and a 300 px capsule, RTL gives 80.
                val capsuleOffsetX = if (layoutDirection == LayoutDirection.Rtl) {
                    availableWidth - menuLeft - capsulePlaceable.width
                } else menuLeft
                // Only the first item marked as a large icon gets the overlay.
                val largeIconBounds = state.largeIconBounds.firstNotNullOfOrNull { it }
                // The overlay is as wide as the icon and as tall as the part above the capsule
                // top. With an icon top of -12 and a height of 48, the clamp gives 12 px; a top at
                // or below 0 gives 0.
                val largeIconPlaceable = measurables.first { it.layoutId == LARGE_ICON_LAYOUT_ID }.measure(
                    when (val iconRect = largeIconBounds) {
                        null -> Constraints.fixed(0, 0)
                        else -> Constraints.fixed(
                            (iconRect.right - iconRect.left).roundToInt(),
                            (-iconRect.top).coerceIn(0f, iconRect.bottom - iconRect.top).roundToInt()
                        )
                    }
                )
                layout(availableWidth, containerHeight) {
                    // placeRelative handles RTL mirroring for the capsule itself.
                    capsulePlaceable.placeRelative(menuLeft, verticalOuterSidePadding)
                    val iconRect = largeIconBounds
                    if (iconRect != null) {
                        // Plain place, because both capsuleOffsetX and iconRect.left are already
                        // absolute, RTL included.
                        largeIconPlaceable.place(
                            (capsuleOffsetX + iconRect.left).roundToInt(),
                            (verticalOuterSidePadding + iconRect.top).roundToInt()
                        )
                    }
                    // Absolute capsule bounds within this layout, read by the neck drawing.
                    state.capsuleRect = Rect(
                        left = capsuleOffsetX.toFloat(),
                        top = verticalOuterSidePadding.toFloat(),
                        right = capsuleOffsetX + capsulePlaceable.width.toFloat(),
                        bottom = verticalOuterSidePadding + capsulePlaceable.height.toFloat()
                    )
                    state.availableWidth = availableWidth
                    state.rtl = layoutDirection == LayoutDirection.Rtl
                    // Centers the slot vertically in the item row; an item height of 56 and a slot
                    // of 48 put it 4 px below the top padding.
                    state.slotTop = verticalOuterSidePadding + (itemHeight - slotSize) / 2f
                    state.slotSize = slotSize.toFloat()
                    if (slotPlaceable != null) {
                        // The size is recorded even when the slot is not placed.
                        state.expansionSize = Size(slotPlaceable.width.toFloat(), slotPlaceable.height.toFloat())
                        // Centered on the middle of the slot area, so a child larger than slotSize
                        // overflows evenly on both sides.
                        if (!slotRemoved) slotPlaceable.placeRelative(
                            x = (slotLeft + slotSize / 2f - slotPlaceable.width / 2f).roundToInt(),
                            y = verticalOuterSidePadding + (itemHeight - slotPlaceable.height) / 2
                        )
                    }
                }
            }
        }
        Layout(
            modifier = surfaceModifier,
            content = {
                Box(
                    Modifier.layoutId(CAPSULE_LAYOUT_ID)
                ) {
                    FloatingNavigationBarCapsule(
                        state, visible, materialEffect, showDivider,
                        containerColor, cornerRadius, shadowElevation, backdropProvider, backgroundModifier, content
                    )
                }
                Box(
                    Modifier
                        .layoutId(LARGE_ICON_LAYOUT_ID)
                        .then(
                            if (visible) Modifier.pointerInput(state) {
                                // Taps on the overlay run the large-icon item's onClick, but only
                                // if that item is enabled; while the bar is hidden there is no
                                // handler.
                                detectTapGestures { state.largeIconItem()?.takeIf { item -> item.enabled }?.onClick?.invoke() }
                            } else Modifier
                        )
                )
                if (expansion != null) {
                    Box(
                        modifier = Modifier
                            .layoutId(EXPANSION_LAYOUT_ID)
                            .graphicsLayerWithOverflow(COUIMaterialEffect.shadowOverflow) {
                                // The whole slot scales and fades with the expansion animation,
                                // and its layer may draw outside its bounds by the shadow
                                // overflow.
                                scaleX = state.expansionScale.value
                                scaleY = state.expansionScale.value
                                alpha = state.expansionAlpha()
                            }
                            .then(
                                when {
                                    // While inactive, semantics are cleared so accessibility
                                    // services skip the shrinking or hidden slot.
                                    expansionActive -> Modifier
                                    else -> Modifier.clearAndSetSemantics {}
                                }
                            )
                    ) {
                        // Accessory touch motion is allowed only while the slot is active and not
                        // sliding to a new position.
                        CompositionLocalProvider(
                            LocalFloatingNavigationAccessoryTouchMotion provides
                                (expansionActive && !state.slotLeft.isRunning)
                        ) {
                            expansion()
                        }
                    }
                }
            },
            measurePolicy = surfaceMeasurePolicy
        )
    }
}

/**
 * Capsule body: animated visibility, optional shadow, backdrop and edge shaders, gesture handling,
 * and a measure policy that lays out the items and records their geometry in state.
 */
@Composable
internal fun FloatingNavigationBarCapsule(
    state: FloatingNavigationBarState,
    visible: Boolean,
    materialEffect: Boolean,
    showDivider: Boolean,
    color: Color,
    cornerRadius: Dp,
    shadowElevation: Dp,
    backdropProvider: MaterialBackdropProvider?,
    backgroundModifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Passed to the gesture handler so it can launch animations that outlive a single gesture.
    val coroutineScope = rememberCoroutineScope()
    // Keyed on the token the measure pass bumps when the item count changes. The pending check
    // skips runs with no new reorder, such as the first composition.
    LaunchedEffect(state.reorderToken) {
        if (!state.reorderPending) return@LaunchedEffect
        // Progress resets before pending is cleared. While pending, the measure pass treats the
        // remaining reorder as 1, so items never jump to stale progress.
        state.reorderProgress.snapTo(0f)
        state.reorderPending = false
        state.reorderProgress.animateTo(1f, ReorderSpring)
    }
    val isDark = COUITheme.colorScheme.isDark
    val shape = remember(cornerRadius) { RoundedCornerShape(cornerRadius) }
    val borderColor = COUITheme.colorScheme.divider
    // Extra layer room for the drop shadow; 0 when there is no elevation.
    val shadowOverflow = if (shadowElevation > 0.dp) floatingNavigationBarShadow(shadowElevation).layerOverflow() else 0.dp

    // Start values match visible, so the first frame does not animate.
    val visibilityAlpha = remember { Animatable(if (visible) 1f else 0f) }
    val visibilityScale = remember { Animatable(if (visible) 1f else FloatingNavigationBarDefaults.HiddenScale) }
    val visibilityBlur = remember { Animatable(0f) }
    // Alpha, scale and blur run in parallel and restart whenever visible or materialEffect
    // changes. Without the material effect, blur snaps to 0.
    LaunchedEffect(visible, materialEffect) {
        launch { CapsuleAlphaAnimation(visibilityAlpha, visible).animate() }
        launch { CapsuleScaleAnimation(visibilityScale, visible).animate() }
        if (materialEffect) launch { CapsuleBlurAnimation(visibilityBlur, visible).animate() } else visibilityBlur.snapTo(0f)
    }

    // Edge and spotlight programs exist only with the material effect and runtime shader support.
    // compositeProgram is a second edge program used as the stroke.
    val shaderPrograms = remember(materialEffect) {
        if (materialEffect && isRuntimeShaderSupported()) {
            RuntimeShader(ShadowEdgeShader.source) to RuntimeShader(SpotLightShader.source)
        } else null
    }
    val compositeProgram = remember(shaderPrograms) { if (shaderPrograms != null) RuntimeShader(ShadowEdgeShader.source) else null }

    // Shared between the gesture handler that drives the spotlight and the draw block that renders
    // it.
    val spotLightState = remember { SpotLightState() }
    val edgeParameters = if (isDark) FloatingNavigationBarStrokeDark else FloatingNavigationBarStrokeLight
    val spotLightType = SpotLightType.OpaqueMedium2

    // Only with a backdrop provider. The modifier is rebuilt when the provider, spec or squircle
    // shape changes.
    val backdropModifier = if (backdropProvider != null) {
        val backdropSpec = FloatingNavigationBarDefaults.backdropSpec(isDark)
        val backdropShape = remember(cornerRadius) { SquircleShape(cornerRadius, COUIRoundCorner.UnspecifiedWeight) }
        remember(backdropProvider, backdropSpec, backdropShape) {
            backdropProvider.materialBackdrop(backdropSpec, backdropShape)
        }
    } else Modifier

    val measurePolicy = remember(state) {
        MeasurePolicy { measurables, constraints ->
            val itemMeasurables = measurables.drop(1)
            val layout = floatingNavigationBarLayout(
                itemCount = itemMeasurables.size,
                maxWidth = constraints.maxWidth,
                itemMaxWidth = FloatingNavigationBarDefaults.ItemMaxWidth.roundToPx(),
                innerPadding = FloatingNavigationBarDefaults.HorizontalPadding.roundToPx(),
                itemSpacing = FloatingNavigationBarDefaults.ItemSpacing.roundToPx()
            )
            // Written only on change. The outer policy reads it as menuWidth after measuring this
            // capsule.
            if (state.capsuleTargetWidth != layout.width) state.capsuleTargetWidth = layout.width
            // The animated width is used once the state is initialized, so the capsule grows or
            // shrinks smoothly while items are laid out for the target width.
            val capsuleWidth = if (state.initialized) state.menuWidth.value.roundToInt() else layout.width
            val height = FloatingNavigationBarDefaults.Height.roundToPx()
            // Items are never taller than the bar.
            val itemHeight = minOf(FloatingNavigationBarDefaults.ItemHeight.roundToPx(), height)
            // The surface box always matches the current capsule width exactly; a negative
            // animated width clamps to 0.
            val capsulePlaceable = measurables.first().measure(Constraints.fixed(capsuleWidth.coerceAtLeast(0), height))
            // Children that are not items have no handle and get null, but they still take a slot.
            val handles = itemMeasurables.map { it.layoutId as? FloatingNavigationItemHandle }
            // Pushes the computed width to each item only on change; items read it to run their
            // label transition.
            handles.forEach { handle -> if (handle != null && handle.itemWidth != layout.itemWidth) handle.itemWidth = layout.itemWidth }
            val itemPlaceables = itemMeasurables.map { measurable ->
                measurable.measure(Constraints.fixed(layout.itemWidth, itemHeight))
            }
            state.items = handles
            // Runs only after the first measure and only when the item count changes. Each item
            // gets an offset from its last drawn center to its new one: an old center of 100 and a
            // new one of 140 give -40, so the item starts at 100 and glides to 140. Items never
            // placed before get 0.
            if (state.lastItemCount >= 0 && handles.size != state.lastItemCount) {
                handles.forEachIndexed { index, item ->
                    if (item != null) {
                        item.reorderOffset = layout.itemCenter(index, capsuleWidth.toFloat()).let { current ->
                            if (item.lastCenter.isNaN()) 0f else item.lastCenter - current
                        }
                    }
                }
                state.reorderPending = true
                state.reorderToken++
            }
            state.lastItemCount = handles.size
            // 1 while a reorder waits for its effect, then shrinks toward 0 as reorderProgress
            // rises.
            val reorderRemaining = if (state.reorderPending) 1f else 1f - state.reorderProgress.value
            val rtl = layoutDirection == LayoutDirection.Rtl
            val largeIconSize = FloatingNavigationBarDefaults.LargeIconSize.roundToPx()
            val largeIconOverflow = FloatingNavigationBarDefaults.LargeIconOverflow.roundToPx()
            layout(capsuleWidth, height) {
                capsulePlaceable.place(0, 0)
                val itemTop = (height - itemHeight) / 2
                val bounds = ArrayList<Rect>(itemPlaceables.size)
                val largeIconBounds = ArrayList<Rect?>(itemPlaceables.size)
                itemPlaceables.forEachIndexed { index, placeable ->
                    val handle = handles[index]
                    // New center plus the remaining share of the reorder offset.
                    val currentCenter = layout.itemCenter(index, capsuleWidth.toFloat()) +
                            (handle?.reorderOffset ?: 0f) * reorderRemaining
                    // Recorded on every placement, so a count change during a running reorder
                    // starts from where the item is drawn.
                    handle?.lastCenter = currentCenter
                    val itemLeft = (currentCenter - layout.itemWidth / 2f).roundToInt()
                    placeable.placeRelative(itemLeft, itemTop)
                    // Mirrored so stored bounds are absolute: a capsule of 300, item left 20 and
                    // width 80 give 200 in RTL.
                    val compatibleLeft = if (rtl) capsuleWidth - itemLeft - layout.itemWidth else itemLeft
                    val itemBounds = Rect(
                        compatibleLeft.toFloat(),
                        itemTop.toFloat(),
                        (compatibleLeft + layout.itemWidth).toFloat(),
                        (itemTop + itemHeight).toFloat()
                    )
                    bounds.add(itemBounds)
                    // A large icon is centered on the item and raised by the overflow above the
                    // item top. Other items get null, so the list stays index-aligned with the
                    // bounds.
                    largeIconBounds.add(
                        if (handle?.largeIcon != true) null else Rect(
                            left = itemBounds.left + (layout.itemWidth - largeIconSize) / 2f,
                            top = itemTop - largeIconOverflow.toFloat(),
                            right = itemBounds.left + (layout.itemWidth - largeIconSize) / 2f + largeIconSize,
                            bottom = itemTop - largeIconOverflow + largeIconSize.toFloat()
                        )
                    )
                }
                // Both lists line up by index with state.items as set during measure.
                state.itemBounds = bounds
                state.largeIconBounds = largeIconBounds
            }
        }
    }

    val capsuleModifier = Modifier
        .graphicsLayerWithOverflow(shadowOverflow) {
            this.alpha = visibilityAlpha.value
            scaleX = visibilityScale.value
            scaleY = visibilityScale.value
            val blurRadius = visibilityBlur.value
            // A blur effect is attached only above 0.01, so a settled, visible capsule has no
            // render effect.
            renderEffect = if (blurRadius > 0.01f) BlurEffect(blurRadius, blurRadius, TileMode.Clamp) else null
        }
        .then(if (visible) Modifier.couiTouchMotion(null, !state.menuLeft.isRunning) else Modifier.clearAndSetSemantics {})
        .then(if (shadowElevation > 0.dp) Modifier.dropShadow(shape, floatingNavigationBarShadow(shadowElevation)) else Modifier)
        .then(
            if (!visible) Modifier
            else Modifier.pointerInput(state, shaderPrograms != null) {
                // Handles every gesture in turn; the flag tells the handler whether spotlight
                // shaders exist.
                awaitEachGesture {
                    awaitSlideOrTap(shaderPrograms != null, coroutineScope, state, spotLightState)
                }
            }
        )
        .selectableGroup()

    Layout(
        modifier = capsuleModifier,
        measurePolicy = measurePolicy,
        content = {
            val surfaceModifier = Modifier
                .then(
                    if (!showDivider) Modifier else Modifier
                        .squircleBackground(borderColor, cornerRadius, COUIRoundCorner.UnspecifiedWeight)
                        .padding(0.75.dp)
                )
                .squircleSurface(color, cornerRadius, COUIRoundCorner.UnspecifiedWeight)
                .then(backdropModifier)
                .then(backgroundModifier)
                .then(
                    if (shaderPrograms == null || compositeProgram == null) Modifier
                    else Modifier.drawWithCache {
                        // Uniforms are set here, so they are recomputed only when the cache is
                        // rebuilt, such as on a size change. The block below runs on every draw.
                        val (borderProgram, spotLightProgram) = shaderPrograms
                        val strokeProgram = compositeProgram
                        // The radius is clamped to half the shorter side: 84 px on a 150 px tall
                        // capsule becomes 75.
                        val maximumCornerRadius = minOf(cornerRadius.toPx(), minOf(size.width, size.height) / 2f)
                        configureFloatingNavigationBarEdge(borderProgram, size.width, size.height, maximumCornerRadius, edgeParameters)
                        configureFloatingNavigationBarEdge(strokeProgram, size.width, size.height, maximumCornerRadius, edgeParameters)
                        borderProgram.splitFrameworkStroke(strokeProgram)
                        val borderBrush = borderProgram.asBrush()
                        val strokeBrush = strokeProgram.asBrush()
                        onDrawWithContent {
                            // The spotlight is drawn only while its progress is above 0; both
                            // radius and intensity scale with progress.
                            val progress = spotLightState.progress.value
                            if (progress > 0f) {
                                val position = spotLightState.position.value
                                SpotLightShader.setUniforms(
                                    spotLightProgram,
                                    position.x,
                                    position.y,
                                    SpotLightShader.radius(progress, spotLightState.extinguishing),
                                    spotLightType.endIntensity(isDark) * progress
                                )
                                drawRect(brush = spotLightProgram.asBrush(), blendMode = spotLightType.blendMode(isDark))
                            }
                            // The border and the blended stroke go down before the content, so the
                            // edges sit under the items.
                            drawRect(brush = borderBrush)
                            drawRect(brush = strokeBrush, blendMode = frameworkEdgeBlendMode)
                            drawContent()
                        }
                    }
                )
            Box(surfaceModifier)
            CompositionLocalProvider(LocalFloatingNavigationBarState provides state, content = content)
        }
    )
}

/**
 * One tab in the bar. Inside a bar it registers through a handle; it shows the slide target as
 * selected during a slide and cross-fades two labels when its width changes.
 */
@Composable
fun FloatingNavigationBarItem(
    selected: Boolean,
    onClick: () -> Unit,
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    largeIcon: Boolean = false,
    badge: Int? = null,
    colors: FloatingNavigationBarColors = FloatingNavigationBarDefaults.itemColors()
) {
    // Null when the item is used outside a FloatingNavigationBar.
    val capsuleState = LocalFloatingNavigationBarState.current
    // The handle doubles as the layout id, and the capsule compares handles by identity for the
    // slide target.
    val itemHandle = remember { FloatingNavigationItemHandle() }
    // The key and semantics handlers call the latest onClick.
    val currentOnClick by rememberUpdatedState(onClick)
    // Runs after each successful composition, so the capsule and overlay tap handler see current
    // flags without writing during composition.
    SideEffect {
        itemHandle.selected = selected
        itemHandle.enabled = enabled
        itemHandle.largeIcon = largeIcon
        itemHandle.onClick = onClick
    }
    val slideTarget = capsuleState?.slideTarget
    // While sliding, selection follows the slide target by identity instead of the selected
    // argument.
    val visuallySelected = if (slideTarget != null) slideTarget === itemHandle else selected
    val contentColor = colors.contentColor(enabled, visuallySelected)
    val density = LocalDensity.current
    val textStyle = remember(density) {
        TextStyle(
            fontSize = density.run { FloatingNavigationBarDefaults.LabelTextSize.toSp() },
            fontWeight = FontWeight.Medium,
            lineHeight = 1.1719f.em,
            textAlign = TextAlign.Center,
            lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Proportional, LineHeightStyle.Trim.None)
        )
    }
    // Set by the capsule's measure pass; 0 until the first measure.
    val itemWidth = itemHandle.itemWidth
    val normalLabelAlpha = remember { Animatable(1f) }
    val shortLabelAlpha = remember { Animatable(0f) }
    val transition = remember { FloatingNavigationItemWidthChange() }
    // Skips the first width, unchanged widths and non-positive widths. Otherwise it records the
    // old and new widths for the measure policy and runs both label fades to completion before
    // clearing the animating flag.
    LaunchedEffect(itemWidth) {
        val previousWidth = transition.lastWidth
        transition.lastWidth = itemWidth
        if (previousWidth <= 0 || previousWidth == itemWidth || itemWidth <= 0) return@LaunchedEffect
        val shrinking = itemWidth < previousWidth
        transition.maxWidth = maxOf(previousWidth, itemWidth)
        transition.minWidth = minOf(previousWidth, itemWidth)
        transition.animating = true
        coroutineScope {
            launchAlphaAnimations(normalLabelAlpha, shrinking, shortLabelAlpha)
        }
        transition.animating = false
    }
    val interactionSource = remember { MutableInteractionSource() }
    val showBadge = badge != null && enabled
    // The layout id comes first so the capsule always finds the handle, whatever the caller's
    // modifier holds.
    val itemModifier = Modifier
        .layoutId(itemHandle)
        .then(modifier)
        .navigationItemStateMask(
            interactionSource,
            enabled && !largeIcon,
            FloatingNavigationBarDefaults.ItemHeight / 2,
            -FloatingNavigationBarDefaults.ItemMaskHorizontalOutset
        )
        .hoverable(interactionSource, enabled)
        .focusable(enabled, interactionSource)
        .onKeyEvent { event ->
            val activation = event.key == Key.Enter || event.key == Key.NumPadEnter || event.key == Key.Spacebar
            // Activation fires on key up for Enter, numpad Enter or Space, and only when enabled.
            if (enabled && activation && event.type == KeyEventType.KeyUp) {
                currentOnClick()
                true
            } else false
        }
        .semantics(mergeDescendants = true) {
            // A click action is exposed only while the item is not selected, and it reports
            // success only when the item is enabled.
            role = Role.Tab
            this.selected = visuallySelected
            if (!visuallySelected) this.onClick { if (enabled) currentOnClick(); enabled }
            if (!enabled) disabled()
        }
    // The transition object stays the same instance, so the policy reads its current widths and
    // flag at each measure.
    val measurePolicy = remember(largeIcon, badge) {
        FloatingNavigationBarItemMeasurePolicy(largeIcon, transition, badge)
    }
    Layout(
        modifier = itemModifier,
        content = {
            Image(
                imageVector = icon,
                contentDescription = null,
                colorFilter = if (contentColor == Color.Unspecified) null else ColorFilter.tint(contentColor)
            )
            val labelPadding = density.run { (FloatingNavigationBarDefaults.LabelTextSize.toPx() * FONT_PADDING_TOP_EM).toDp() }
            Text(
                text = label,
                modifier = Modifier.padding(top = labelPadding).graphicsLayer { alpha = normalLabelAlpha.value },
                color = contentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = textStyle
            )
            Text(
                text = label,
                modifier = Modifier.padding(top = labelPadding).graphicsLayer { alpha = shortLabelAlpha.value },
                color = contentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = textStyle
            )
            if (showBadge) {
                // The badge is shown only for a non-null count on an enabled item.
                Badge(count = badge)
            }
        },
        measurePolicy = measurePolicy
    )
}

/**
 * With 4 items, an item max width of 80, padding 8 and spacing 4, the total is 348. If maxWidth is
 * 300, each item gets (300-16-12)/4 = 68 and the width becomes exactly 300. An unbounded maxWidth
 * never shrinks items, and integer division can leave the width a few pixels under maxWidth.
 */
fun floatingNavigationBarLayout(
    itemCount: Int,
    maxWidth: Int,
    itemMaxWidth: Int,
    innerPadding: Int,
    itemSpacing: Int
): FloatingNavigationBarLayout {
    // No items gives zero item width and zero total width, even though padding is set.
    if (itemCount <= 0) {
        return FloatingNavigationBarLayout(0, 0, 0, innerPadding, itemSpacing)
    }
    val contentWidth = itemMaxWidth * itemCount
    val spacingWidth = itemSpacing * (itemCount - 1)
    val totalWidth = contentWidth + innerPadding * 2 + spacingWidth
    if (maxWidth != Int.MAX_VALUE && totalWidth > maxWidth) {
        val uniformItemWidth = ((maxWidth - innerPadding * 2 - spacingWidth) / itemCount).coerceAtLeast(0)
        return FloatingNavigationBarLayout(
            uniformItemWidth,
            uniformItemWidth * itemCount + innerPadding * 2 + spacingWidth,
            itemCount,
            innerPadding,
            itemSpacing
        )
    }
    return FloatingNavigationBarLayout(itemMaxWidth, totalWidth, itemCount, innerPadding, itemSpacing)
}

fun floatingNavigationBarPositions(
    availableWidth: Int,
    menuWidth: Int,
    slotSize: Int,
    spacing: Int,
    expansionActive: Boolean,
    compact: Boolean,
    alignment: Int
): Pair<Int, Int> {
    // Without an active slot, the capsule is aligned, and the slot is set to end where the capsule
    // ends.
    if (!expansionActive) {
        val menuLeft = when {
            alignment < 0 -> 0
            alignment > 0 -> availableWidth - menuWidth
            else -> (availableWidth - menuWidth) / 2
        }
        return menuLeft to (menuLeft + menuWidth - slotSize)
    }
    // Compact: capsule at the left edge and slot flush right, whatever the alignment.
    if (compact) return 0 to availableWidth - slotSize
    // Otherwise the capsule, spacing and slot are centered as one group: 360 available, a 260
    // menu, 8 spacing and a 48 slot give 22 and 290.
    val menuLeft = (availableWidth - (menuWidth + spacing + slotSize)) / 2
    return menuLeft to (menuLeft + menuWidth + spacing)
}

/**
 * Fully opaque up to half overlap, then linear down to 0 at full overlap. A ratio of 0.75 gives
 * 0.5, and anything above 1 clamps to 0.
 */
fun floatingNavigationExpansionAlpha(overlapRatio: Float): Float {
    if (overlapRatio <= 0.5f) return 1f
    return (1f - (overlapRatio - 0.5f) / 0.5f).coerceIn(0f, 1f)
}

/**
 * Animates toward the target, but as soon as covered() returns true on a frame, it stops and snaps
 * straight to the target.
 */
suspend fun Animatable<Float, AnimationVector1D>.animateToUntilCovered(
    target: Float,
    animationSpec: AnimationSpec<Float>,
    covered: () -> Boolean
) {
    try {
        // Throwing from the per-frame block ends animateTo; only this exception is caught, so
        // cancellation still propagates.
        animateTo(target, animationSpec) { if (covered()) throw FloatingNavigationCoveredException() }
    } catch (_: FloatingNavigationCoveredException) {
        snapTo(target)
    }
}

/**
 * Unlike Rect.contains, the right and bottom edges count as inside.
 */
internal fun Rect.containsInclusive(position: Offset): Boolean =
    position.x in left..right && position.y in top..bottom

/**
 * Loads the edge shader's common, shadow and edge uniform arrays for a capsule of the given size
 * and radius. The Density receiver converts the dp edge width to pixels.
 */
internal fun Density.configureFloatingNavigationBarEdge(
    shader: RuntimeShader,
    width: Float,
    height: Float,
    cornerRadius: Float,
    params: StrokeEffectParams
) {
    shader.setFloatUniform("u_commonArray", ShadowEdgeShader.commonArray(width, height, cornerRadius, 1f))
    shader.setFloatUniform("u_shadow", 1f)
    shader.setFloatUniform(
        "u_shadowArray",
        ShadowEdgeShader.shadowArray(
            ShadowEdgePresets.capsuleShadow,
            width,
            height,
            params.shadowFadeScale,
            params.shadowFadeIn,
            params.shadowFadeOut,
            density
        )
    )
    shader.setFloatUniform("u_edge", 1f)
    shader.setFloatUniform(
        "u_edgeArray",
        ShadowEdgeShader.edgeArray(
            ShadowEdgePresets.capsuleEdge,
            width,
            height,
            params.edgeWidth.dp.toPx(),
            params.edgeAlpha,
            params.edgeAngle,
            density
        )
    )
}

/**
 * Black shadow shifted down by a fifth of its radius, so a 20 dp radius gives a 4 dp offset.
 */
fun floatingNavigationBarShadow(radius: Dp): Shadow = Shadow(
    radius = radius,
    color = Color.Black,
    offset = DpOffset(0.dp, (0.2f * radius.value).dp),
    alpha = 0.1764706f
)
