/*
 * Floating capsule toolbar for edit actions, which slides out of view and clears its semantics
 * when hidden, and lays out its items in a horizontal icon-beside-label style on wide layouts or a
 * vertical icon-over-label style otherwise. FloatingEditToolbar picks the style and outer padding
 * from the width it is offered and hands a slide Animatable to FloatingEditToolbarMeasurePolicy.
 * FloatingEditToolbarCapsule measures a background child followed by the item children and records
 * each item's handle and bounds in a FloatingEditToolbarState. That state is then shared with the
 * capsule's pointer handling. Each FloatingEditToolbarItem publishes its enabled flag and click
 * handler through a FloatingEditToolbarItemHandle used as its layoutId, so the capsule can route
 * touches to it. A static composition local carries the chosen style down to the items.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.captionBar
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import io.github.dortalor.coui.kmp.effect.LocalCOUIMaterialEffectEnabled
import io.github.dortalor.coui.kmp.effect.LocalMaterialBackdrop
import io.github.dortalor.coui.kmp.effect.ShadowEdgeShader
import io.github.dortalor.coui.kmp.effect.SpotLightShader
import io.github.dortalor.coui.kmp.effect.SpotLightState
import io.github.dortalor.coui.kmp.effect.SpotLightType
import io.github.dortalor.coui.kmp.effect.TouchMotion
import io.github.dortalor.coui.kmp.effect.couiTouchMotion
import io.github.dortalor.coui.kmp.effect.frameworkEdgeBlendMode
import io.github.dortalor.coui.kmp.effect.splitFrameworkStroke
import io.github.dortalor.coui.kmp.shader.RuntimeShader
import io.github.dortalor.coui.kmp.shader.asBrush
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported
import io.github.dortalor.coui.kmp.squircle.SquircleShape
import io.github.dortalor.coui.kmp.squircle.isSquircleEnabled
import io.github.dortalor.coui.kmp.squircle.squircleSurface
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Horizontal labels use this times FONT_METRICS_HEIGHT_EM as their line height, so 1.2245 × 1.1719
 * gives about 1.435em.
 */
private const val BUTTON_M_LINE_SPACING = 1.2245f
private const val FONT_METRICS_HEIGHT_EM = 1.1719f
/**
 * Vertical labels get a top padding of this fraction of LabelTextSizeVertical, converted back to
 * dp.
 */
private const val FONT_PADDING_TOP_EM = 0.12841797f

/**
 * Floating capsule toolbar hosting [FloatingEditToolbarItem]s. It slides in and out
 * with [visible] and switches to a horizontal item style on wider layouts.
 */
@Composable
public fun FloatingEditToolbar(
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    visible: Boolean = true,
    materialEffect: Boolean = LocalCOUIMaterialEffectEnabled.current,
    defaultWindowInsetsPadding: Boolean = true,
    color: Color = FloatingEditToolbarDefaults.color(),
    shadowElevation: Dp = FloatingEditToolbarDefaults.ShadowElevation,
    content: @Composable () -> Unit,
) {
    // 0 means fully shown and 1 fully hidden; starting at the target value means the first
    // composition does not animate in.
    val slideProgress = remember { Animatable(if (visible) 0f else 1f, 0.0001f) }
    // Restarts on every change of visible, cancelling a running slide and springing from the
    // current value to the new target.
    LaunchedEffect(visible) {
        slideProgress.animateTo(
            if (visible) 0f else 1f,
            TouchMotion.spring(
                0.38f,
                0.25f,
                0.0001f,
            ),
        )
    }

    // Insets are read here in composition and passed into the measure policy, which is rebuilt
    // when they change.
    val windowNavigationBars = WindowInsets.navigationBars
    val windowCaptionBar = WindowInsets.captionBar
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // Below CompactWidthBreakpoint the items stack icon over label; at or above it they sit
        // icon beside label.
        val horizontalStyle = maxWidth >= FloatingEditToolbarDefaults.CompactWidthBreakpoint
        // Three tiers: compact padding for the vertical style, medium padding up to
        // ExpandedWidthBreakpoint, and expanded padding beyond it.
        val sidePadding = when {
            !horizontalStyle -> FloatingEditToolbarDefaults.HorizontalOutSidePaddingCompact
            maxWidth < FloatingEditToolbarDefaults.ExpandedWidthBreakpoint ->
                FloatingEditToolbarDefaults.HorizontalOutSidePaddingMedium
            else -> FloatingEditToolbarDefaults.HorizontalOutSidePaddingExpanded
        }

        // Keyed on every input so the policy is only recreated when one changes; the Animatable
        // itself is passed rather than its current value, so the policy is not rebuilt while the
        // slide runs.
        val policy = remember(
            sidePadding,
            defaultWindowInsetsPadding,
            windowNavigationBars,
            windowCaptionBar,
            slideProgress,
        ) {
            FloatingEditToolbarMeasurePolicy(
                sidePadding = sidePadding,
                defaultWindowInsetsPadding = defaultWindowInsetsPadding,
                navigationBars = windowNavigationBars,
                captionBar = windowCaptionBar,
                hidden = slideProgress,
            )
        }

        // The capsule is this layout's only child.
        Layout(
            measurePolicy = policy,
            content = {
                FloatingEditToolbarCapsule(
                    visible = visible,
                    horizontalStyle = horizontalStyle,
                    materialEffect = materialEffect,
                    color = color,
                    shadowElevation = shadowElevation,
                    backgroundModifier = backgroundModifier,
                    content = content,
                )
            },
        )
    }
}

/**
 * Draws the capsule surface, with optional material backdrop, drop shadow and shader edge strokes,
 * and lays out the background child followed by the items. measurables[0] must be the background
 * Box, because the content lambda emits it first. Items are centred vertically, and their handles
 * and left-to-right bounds are written into the shared state during each measure and placement
 * pass. While visible, the capsule installs pointer input that passes this state, the coroutine
 * scope and the spotlight state to handleCapsuleTouch. While hidden, it keeps its layout but
 * clears all semantics.
 */
@Composable
private fun FloatingEditToolbarCapsule(
    visible: Boolean,
    horizontalStyle: Boolean,
    materialEffect: Boolean,
    color: Color,
    shadowElevation: Dp,
    backgroundModifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Shared between the measure policy, which writes items and itemBounds, the gesture handler,
    // and the touch-motion flag read below.
    val state = remember { FloatingEditToolbarState() }
    val scope = rememberCoroutineScope()
    val dark = COUITheme.colorScheme.isDark
    val shape = remember { RoundedCornerShape(FloatingEditToolbarDefaults.CornerRadius) }

    // A backdrop controller is only used when materialEffect is on and the local provides one.
    val materialEffectController = if (materialEffect) LocalMaterialBackdrop.current else null
    // With a backdrop the surface colour becomes transparent, so the backdrop modifier supplies
    // the fill instead of color.
    val effectiveColor = if (materialEffectController != null) Color.Transparent else color
    val materialModifier = if (materialEffectController == null) {
        Modifier
    } else {
        val spec = FloatingEditToolbarDefaults.backdropSpec(dark)
        val materialShape = remember {
            SquircleShape(FloatingEditToolbarDefaults.CornerRadius, COUIRoundCorner.UnspecifiedWeight)
        }
        remember(materialEffectController, spec) {
            materialEffectController.materialBackdrop(spec, materialShape)
        }
    }

    // The first shader of the pair draws the outline, and the second draws the spotlight; the pair
    // is null when the material effect is off or runtime shaders are unsupported, which disables
    // all edge drawing below.
    val shaders = remember(materialEffect) {
        if (materialEffect && isRuntimeShaderSupported()) {
            RuntimeShader(ShadowEdgeShader.source) to RuntimeShader(SpotLightShader.source)
        } else {
            null
        }
    }
    // A second edge shader instance, so the outline can be split across two brushes with different
    // blend modes.
    val snakeShader = remember(shaders) {
        shaders?.let { RuntimeShader(ShadowEdgeShader.source) }
    }
    val spotlightState = remember { SpotLightState() }
    val edgeParams = if (dark) FloatingNavigationBarStrokeDark else FloatingNavigationBarStrokeLight
    val spotlightType = SpotLightType.OpaqueMedium2
    val isSquircleEnabledValue = isSquircleEnabled()

    // Touch motion runs only while the toolbar is visible and the state allows touch feedback.
    val touchMotion = visible && state.touchFeedbackEnabled
    val intrinsicModifier = Modifier
        .couiTouchMotion(null, touchMotion)
        .then(
            if (shadowElevation > 0.dp) {
                // No shadow modifier is added at zero or negative elevation.
                Modifier.dropShadow(shape, floatingNavigationBarShadow(shadowElevation))
            } else {
                Modifier
            },
        )

    // Hidden toolbars keep their last layout for the exit animation, but clear semantics
    // so an invisible button can neither receive accessibility focus nor respond to clicks.
    val interactionModifier = if (visible) {
        // Captured as a pointerInput key so the gesture coroutine restarts when shader support
        // appears or disappears.
        val hasEdgeEffect = shaders != null
        // The handler is remembered so the pointerInput block is not restarted on every
        // recomposition.
        val pointerInput = remember(shaders, scope, spotlightState) {
            PointerInputEventHandler {
                val edgeEffect = shaders != null
                awaitEachGesture {
                    handleCapsuleTouch(edgeEffect, state, scope, spotlightState)
                }
            }
        }
        // Keys the gesture coroutine on state and hasEdgeEffect as well as the handler instance.
        Modifier.pointerInput(state, hasEdgeEffect, pointerInput)
    } else {
        Modifier.clearAndSetSemantics { }
    }

    // Keyed only on horizontalStyle; everything else it reads comes from constants or from the
    // shared state.
    val measurePolicy = remember(horizontalStyle) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints,
            ): MeasureResult {
                // The first measurable is the capsule background; the rest are the items.
                val itemMeasurables = measurables.drop(1)
                val itemCount = itemMeasurables.size
                // Single items get a dedicated width per style; otherwise the per-item cap depends
                // on the style. For example, three items in horizontal style are each capped at
                // ItemMaxWidthHorizontal.
                val maxItemWidthPx = when {
                    itemCount == 1 && horizontalStyle ->
                        FloatingEditToolbarDefaults.SingleItemWidthHorizontal.roundToPx()
                    itemCount == 1 ->
                        FloatingEditToolbarDefaults.SingleItemWidthVertical.roundToPx()
                    horizontalStyle ->
                        FloatingEditToolbarDefaults.ItemMaxWidthHorizontal.roundToPx()
                    else ->
                        FloatingEditToolbarDefaults.ItemMaxWidthVertical.roundToPx()
                }
                val innerPaddingPx = if (horizontalStyle) {
                    FloatingEditToolbarDefaults.InnerPaddingHorizontal.roundToPx()
                } else {
                    FloatingEditToolbarDefaults.InnerPaddingVertical.roundToPx()
                }
                val spacingPx = FloatingEditToolbarDefaults.ItemSpacing.roundToPx()
                // Supplies the capsule width, a common item width and each item's start offset
                // from the item count and available width.
                val layout = floatingNavigationBarLayout(
                    itemCount = itemCount,
                    maxWidth = constraints.maxWidth,
                    itemMaxWidth = maxItemWidthPx,
                    innerPadding = innerPaddingPx,
                    itemSpacing = spacingPx,
                )

                val toolbarHeight = if (horizontalStyle) {
                    FloatingEditToolbarDefaults.HeightMediumLarge.roundToPx()
                } else {
                    FloatingEditToolbarDefaults.HeightCompact.roundToPx()
                }
                // Clamped to the toolbar height so the centring offset below can never go
                // negative.
                val itemHeight = if (horizontalStyle) {
                    FloatingEditToolbarDefaults.ItemHeightHorizontal.roundToPx()
                } else {
                    FloatingEditToolbarDefaults.ItemHeightVertical.roundToPx()
                }.coerceAtMost(toolbarHeight)
                val layoutWidth = layout.width
                // Negative layout widths are clamped to 0 before the background gets fixed
                // constraints.
                val background = measurables[0].measure(
                    Constraints.fixed(layoutWidth.coerceAtLeast(0), toolbarHeight),
                )
                // A child whose layoutId is not an item handle maps to null, keeping positions
                // aligned with itemBounds.
                val itemHandles = itemMeasurables.map { it.layoutId as? FloatingEditToolbarItemHandle }
                // The list is only written when its contents differ, so repeated measure passes
                // with the same items leave state untouched.
                if (state.items != itemHandles) {
                    state.items = itemHandles
                }
                // Every item gets exactly the same fixed size, whatever its own content would
                // prefer.
                val itemPlaceables = itemMeasurables.map { itemMeasurable ->
                    itemMeasurable.measure(
                        Constraints.fixed(layout.itemWidth, itemHeight),
                    )
                }

                val isRtl = layoutDirection == LayoutDirection.Rtl
                return layout(layoutWidth, toolbarHeight) {
                    background.place(0, 0)
                    // Centres items vertically; for example, a 60px toolbar with 52px items gives
                    // y = 4.
                    val y = (toolbarHeight - itemHeight) / 2
                    val bounds = ArrayList<Rect>(itemPlaceables.size)
                    itemPlaceables.forEachIndexed { index, placeable ->
                        placeable.placeRelative(layout.itemStart(index), y)
                        // For example, with layoutWidth 300, itemStart 10 and itemWidth 80, the
                        // RTL item sits at left = 210.
                        val left = if (isRtl) {
                            // placeRelative mirrors the item in RTL; store its bounds in
                            // left-to-right coordinates.
                            layoutWidth - layout.itemStart(index) - layout.itemWidth
                        } else {
                            layout.itemStart(index)
                        }
                        bounds += Rect(
                            left = left.toFloat(),
                            top = y.toFloat(),
                            right = (left + layout.itemWidth).toFloat(),
                            bottom = (y + itemHeight).toFloat(),
                        )
                    }
                    // Written during placement, so the bounds refresh on every placement pass,
                    // including passes without remeasurement.
                    state.itemBounds = bounds
                }
            }
        }
    }

    // Content order matters: the background Box must come first, then the items from content.
    Layout(
        modifier = intrinsicModifier.then(interactionModifier),
        measurePolicy = measurePolicy,
        content = {
            val drawModifier = if (shaders != null && snakeShader != null) {
                val edgeShaders = shaders
                val edgeShader = snakeShader
                // Keyed on every captured value so the cached drawing is rebuilt when the theme,
                // shaders or squircle setting change.
                remember(edgeShaders, edgeParams, edgeShader, isSquircleEnabledValue, spotlightState, dark) {
                    Modifier.drawWithCache {
                        // Radius is capped at half the shorter side; for example, a 200×40px
                        // capsule with a 30px corner gets 20px.
                        val radiusPx = minOf(
                            FloatingEditToolbarDefaults.CornerRadius.toPx(),
                            minOf(size.width, size.height) / 2f,
                        )
                        // Both edge shaders get the same geometry and stroke parameters before the
                        // common array is set.
                        configureFloatingNavigationBarEdge(
                            edgeShaders.first,
                            size.width,
                            size.height,
                            radiusPx,
                            edgeParams,
                        )
                        configureFloatingNavigationBarEdge(
                            edgeShader,
                            size.width,
                            size.height,
                            radiusPx,
                            edgeParams,
                        )
                        // A single uniform array holding size, radius and corner weight is shared
                        // by both edge shaders.
                        val common = ShadowEdgeShader.commonArray(
                            size.width,
                            size.height,
                            radiusPx,
                            floatingToolbarCornerWeight(radiusPx, size.width, size.height, isSquircleEnabledValue),
                        )
                        edgeShaders.first.setFloatUniform("u_commonArray", common)
                        edgeShader.setFloatUniform("u_commonArray", common)
                        // Called before the brushes are made, so both brushes reflect the split
                        // stroke.
                        edgeShaders.first.splitFrameworkStroke(edgeShader)
                        val bottomOutlineBrush = edgeShaders.first.asBrush()
                        val sideOutlineBrush = edgeShader.asBrush()

                        // Draw order is spotlight, then the outline brush, then the side brush
                        // with frameworkEdgeBlendMode, then the Box's own content.
                        onDrawWithContent {
                            val spotlightProgress = spotlightState.progress.value
                            // The spotlight is skipped entirely at zero progress; while it shows,
                            // its alpha scales with progress, so an end intensity of 0.5 at
                            // progress 0.4 gives 0.2.
                            if (spotlightProgress > 0f) {
                                val spotlightPosition = spotlightState.position.value
                                SpotLightShader.setUniforms(
                                    shader = edgeShaders.second,
                                    x = spotlightPosition.x,
                                    y = spotlightPosition.y,
                                    radius = SpotLightShader.radius(
                                        visibility = spotlightProgress,
                                        extinguishing = spotlightState.extinguishing,
                                    ),
                                    alpha = spotlightType.endIntensity(dark) * spotlightProgress,
                                )
                                drawRect(
                                    brush = edgeShaders.second.asBrush(),
                                    blendMode = spotlightType.blendMode(dark),
                                )
                            }
                            drawRect(brush = bottomOutlineBrush)
                            drawRect(
                                brush = sideOutlineBrush,
                                blendMode = frameworkEdgeBlendMode,
                            )
                            drawContent()
                        }
                    }
                }
            } else {
                Modifier
            }

            Box(
                modifier = Modifier
                    .squircleSurface(
                        color = effectiveColor,
                        cornerRadius = FloatingEditToolbarDefaults.CornerRadius,
                        COUIRoundCorner.UnspecifiedWeight,
                    )
                    .then(materialModifier)
                    .then(backgroundModifier)
                    .then(drawModifier),
            )
            CompositionLocalProvider(
                LocalFloatingEditToolbarHorizontalStyle provides horizontalStyle,
                content = content,
            )
        },
    )
}

/**
 * Toolbar button showing an icon, a label and an optional badge, laid out to match the toolbar
 * style from LocalFloatingEditToolbarHorizontalStyle. Its handle, used as the layoutId, carries
 * enabled and onClick to the capsule's gesture handling. Keyboard and accessibility clicks go
 * through latestOnClick instead. Its own measure policy centres the icon and label group
 * (horizontal) or stacks them from IconTopPadding (vertical), and pins the badge to the icon's top
 * end.
 */
@Composable
public fun FloatingEditToolbarItem(
    onClick: () -> Unit,
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    badge: Int? = null,
    colors: FloatingEditToolbarColors = FloatingEditToolbarDefaults.itemColors(),
) {
    val horizontalStyle = LocalFloatingEditToolbarHorizontalStyle.current
    // Remembered so the same handle identity is kept across recompositions; the capsule compares
    // handle lists by content.
    val itemHandle = remember { FloatingEditToolbarItemHandle() }
    // Lets the key and semantics lambdas, which are not rebuilt for a new onClick, still call the
    // newest handler.
    val latestOnClick = rememberUpdatedState(onClick)
    // Publish the latest enabled state and click handler to the toolbar's gesture handling.
    SideEffect {
        // Written in a SideEffect, so the handle only receives values from a composition that was
        // applied.
        itemHandle.enabled = enabled
        itemHandle.onClick = onClick
    }
    val contentColor = colors.contentColor(enabled)

    val density = LocalDensity.current
    // Horizontal labels are start-aligned with the multiplied line height; vertical labels are
    // centred with a line height of FONT_METRICS_HEIGHT_EM alone.
    val labelTextStyle = remember(density, horizontalStyle) {
        if (horizontalStyle) {
            TextStyle(
                fontSize = density.run {
                    FloatingEditToolbarDefaults.LabelTextSizeHorizontal.toSp()
                },
                fontWeight = FontWeight.Medium,
                lineHeight = (BUTTON_M_LINE_SPACING * FONT_METRICS_HEIGHT_EM).em,
                textAlign = TextAlign.Start,
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Proportional,
                    trim = LineHeightStyle.Trim.None,
                ),
            )
        } else {
            TextStyle(
                fontSize = density.run {
                    FloatingEditToolbarDefaults.LabelTextSizeVertical.toSp()
                },
                fontWeight = FontWeight.Medium,
                lineHeight = FONT_METRICS_HEIGHT_EM.em,
                textAlign = TextAlign.Center,
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Proportional,
                    trim = LineHeightStyle.Trim.None,
                ),
            )
        }
    }
    // Each item keeps its own interaction source for focus.
    val interactionSource = remember {
        MutableInteractionSource()
    }
    // layoutId must sit on the outermost node so the capsule's measurable exposes the handle;
    // disabled items are not focusable.
    val layoutModifier = Modifier
        .layoutId(itemHandle)
        .then(modifier)
        .focusable(enabled = enabled, interactionSource = interactionSource)
    val keyboardModifier = layoutModifier.onKeyEvent { keyEvent ->
        // Enter and Space activate the focused item on key up.
        val isConfirmKey =
            keyEvent.key == Key.Enter ||
                keyEvent.key == Key.NumPadEnter ||
                keyEvent.key == Key.Spacebar
        // Only key up triggers a click; key down and disabled items return false, so the event
        // keeps propagating.
        if (enabled && isConfirmKey && keyEvent.type == KeyEventType.KeyUp) {
            latestOnClick.value()
            true
        } else {
            false
        }
    }
    val itemModifier = keyboardModifier.semantics(mergeDescendants = true) {
        role = Role.Button
        // Returns enabled as the handled result, so a disabled item reports the click as not
        // handled.
        onClick {
            if (enabled) {
                latestOnClick.value()
            }
            enabled
        }
        if (!enabled) {
            disabled()
        }
    }

    // Rebuilt when badge changes because the badge offset depends on the digit count.
    val measurePolicy = remember(horizontalStyle, badge) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints,
            ): MeasureResult {
                // Without bounded constraints the item falls back to the vertical maximum width
                // and height.
                val widthLimitPx = if (constraints.hasBoundedWidth) {
                    constraints.maxWidth
                } else {
                    FloatingEditToolbarDefaults.ItemMaxWidthVertical.roundToPx()
                }
                val heightLimitPx = if (constraints.hasBoundedHeight) {
                    constraints.maxHeight
                } else {
                    FloatingEditToolbarDefaults.ItemHeightVertical.roundToPx()
                }

                val iconSizePx = FloatingEditToolbarDefaults.IconSize.roundToPx()
                // Children are fixed by emission order: icon at 0, label at 1, and the badge at 2
                // only when it is composed.
                val iconPlaceable = measurables[0].measure(
                    Constraints.fixed(iconSizePx, iconSizePx),
                )
                val iconGapPx = FloatingEditToolbarDefaults.IconLabelSpacingHorizontal.roundToPx()
                // Horizontal labels get the width left after the icon and gap, for example 200 −
                // 24 − 8 = 168px; vertical labels are forced to the full width so their centred
                // text alignment centres them.
                val labelPlaceable = if (horizontalStyle) {
                    measurables[1].measure(
                        Constraints(
                            maxWidth = (widthLimitPx - iconSizePx - iconGapPx).coerceAtLeast(0),
                        ),
                    )
                } else {
                    measurables[1].measure(
                        Constraints(
                            minWidth = widthLimitPx,
                            maxWidth = widthLimitPx,
                        ),
                    )
                }
                // The badge is measured unconstrained so it keeps its own size.
                val badgePlaceable = measurables
                    .getOrNull(2)
                    ?.measure(Constraints())

                // The item always reports the full limits, so the capsule's fixed constraints
                // decide its size.
                return layout(widthLimitPx, heightLimitPx) {
                    val iconX: Int
                    val iconY: Int
                    if (horizontalStyle) {
                        // Centres the icon and label as one group; for example, width 200, icon
                        // 24, gap 8 and label 100 give content 132, iconX 34 and a label at x 66.
                        val contentWidth = iconSizePx + iconGapPx + labelPlaceable.width
                        iconX = (widthLimitPx - contentWidth) / 2
                        iconY = (heightLimitPx - iconSizePx) / 2
                        labelPlaceable.placeRelative(
                            iconX + iconSizePx + iconGapPx,
                            (heightLimitPx - labelPlaceable.height) / 2,
                        )
                    } else {
                        // Vertical style centres only the icon; the full-width label starts at x
                        // 0, below the icon plus LabelTopSpacing.
                        iconX = (widthLimitPx - iconSizePx) / 2
                        iconY = FloatingEditToolbarDefaults.IconTopPadding.roundToPx()
                        labelPlaceable.placeRelative(
                            0,
                            iconY + iconSizePx + FloatingEditToolbarDefaults.LabelTopSpacing.roundToPx(),
                        )
                    }
                    iconPlaceable.placeRelative(iconX, iconY)
                    if (badgePlaceable != null) {
                        // A zero or negative count keeps the badge inside the icon's top-end
                        // corner; positive counts push it past the icon's end by a per-digit
                        // overflow and up by BadgeTopOverflow, so a count of 42 uses
                        // BadgeEndOverflowTwoDigits.
                        val displayCount = badge ?: 0
                        val iconRight = iconX + iconSizePx
                        if (displayCount <= 0) {
                            badgePlaceable.placeRelative(
                                iconRight - badgePlaceable.width,
                                iconY,
                            )
                        } else {
                            val endOverflow =
                                when {
                                    displayCount < 10 ->
                                        FloatingNavigationBarDefaults.BadgeEndOverflowOneDigit
                                    displayCount < 100 ->
                                        FloatingNavigationBarDefaults.BadgeEndOverflowTwoDigits
                                    else ->
                                        FloatingNavigationBarDefaults.BadgeEndOverflowThreeDigits
                                }.roundToPx()
                            val badgeY =
                                iconY -
                                    FloatingNavigationBarDefaults.BadgeTopOverflow.roundToPx()
                            badgePlaceable.placeRelative(
                                iconRight + endOverflow - badgePlaceable.width,
                                badgeY,
                            )
                        }
                    }
                }
            }
        }
    }

    Layout(
        modifier = itemModifier,
        measurePolicy = measurePolicy,
        content = {
            Image(
                imageVector = icon,
                contentDescription = null,
                colorFilter = if (contentColor != Color.Unspecified) {
                    // The icon is tinted only when the colours give a specified content colour;
                    // otherwise it draws with its own colours.
                    ColorFilter.tint(color = contentColor)
                } else {
                    null
                },
            )

            Text(
                text = label,
                // Vertical labels get a top padding matching the font's top inset.
                modifier = if (horizontalStyle) {
                    Modifier
                } else {
                    // For example, with a 12px label size the padding is 12 × 0.12841797 ≈ 1.54px,
                    // converted to dp.
                    Modifier.padding(
                        top = with(density) {
                            (FloatingEditToolbarDefaults.LabelTextSizeVertical.toPx() * FONT_PADDING_TOP_EM).toDp()
                        },
                    )
                },
                color = contentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (horizontalStyle) 2 else 1,
                style = labelTextStyle,
            )

            // The badge is only shown for enabled items.
            if (badge != null && enabled) {
                // Composed last, so it becomes measurables[2] in the policy above.
                Badge(count = badge)
            }
        },
    )
}

/**
 * Static local with a false default, so changing the provided value recomposes the whole content
 * subtree rather than only the readers.
 */
private val LocalFloatingEditToolbarHorizontalStyle =
    staticCompositionLocalOf { false }
