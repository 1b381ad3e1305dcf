/*
 * Draws a capsule track with one text label per item and an animated selection pill that sits over
 * the chosen label, and reports a new index through onSelectedIndexChange from accessibility
 * clicks, Enter-style key releases and pointer handling. The composable owns a remembered
 * SegmentButtonState. A SideEffect feeds the external selectedIndex into it, measurement writes
 * the slot width into it, and the draw pass reads its indicator rectangle on every frame. When
 * materialEffect is set and runtime shaders are supported, extra shader brushes draw the track
 * shadow and edge, the indicator edge and a press spotlight. Otherwise only plain colour fills are
 * drawn. The file also has helpers for the pill shadow, the hover mask, splitting a total width
 * among items and tuning spring values by relative size change.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastCoerceIn
import androidx.compose.ui.util.fastMap

import io.github.dortalor.coui.kmp.anim.COUIMoveEaseEasing
import io.github.dortalor.coui.kmp.effect.LocalMaterialBackdrop
import io.github.dortalor.coui.kmp.effect.couiFocusStroke
import io.github.dortalor.coui.kmp.effect.couiPressScale
import io.github.dortalor.coui.kmp.effect.couiTouchMotion
import io.github.dortalor.coui.kmp.effect.ShadowEdgePresets
import io.github.dortalor.coui.kmp.effect.ShadowEdgeShader
import io.github.dortalor.coui.kmp.effect.frameworkEdgeBlendMode
import io.github.dortalor.coui.kmp.effect.splitFrameworkStroke
import io.github.dortalor.coui.kmp.effect.SpotLightShader
import io.github.dortalor.coui.kmp.effect.SpotLightState
import io.github.dortalor.coui.kmp.effect.SpotLightType
import io.github.dortalor.coui.kmp.effect.StrokeEffectParams
import io.github.dortalor.coui.kmp.shader.RuntimeShader
import io.github.dortalor.coui.kmp.shader.asBrush
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported
import io.github.dortalor.coui.kmp.squircle.addSquircleRect
import io.github.dortalor.coui.kmp.squircle.isSquircleEnabled
import io.github.dortalor.coui.kmp.squircle.SquircleShape
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.COUILayoutGrid
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt

// Mouse slop scaled to touch slop (6 / 864).
private const val MOUSE_TO_TOUCH_SLOP_RATIO: Float = 6f / 864f

internal val RubberSpringBounce = 0f

// Motion curve CubicEasing(0.3, 0, 0.1, 1).

// 悬停蒙版淡入淡出时采用的弹簧。
// Spring used when the hover mask fades in and out.
private val SegmentMaskSpring: SpringSpec<Float> = spring(
    dampingRatio = Spring.DampingRatioNoBouncy,
    stiffness = 438.65f,
)

// 选中文字颜色渐变时长。
// Duration of the selected-label color fade.
private const val TextColorDurationMillis: Int = 300

/**
 * The spring groups below come in sets of a base value, a Min partner and an exponent, which is
 * the same shape as the base, min and exponent parameters of dynamicWidthParam at the end of this
 * file.
 */
internal val PosSpringResponse = 0.4f
internal val PosSpringBounce = 0.1f
internal val PosSpringBounceMin = 0.03f
internal val PosDiffExponent = 1f

internal val WidthSpringResponse = 0.6f
internal val WidthSpringResponseMin = 0.4f
internal val WidthSpringBounce = 0.5f
internal val WidthSpringBounceMin = 0.1f
internal val WidthSpringVelocity = 1000f
internal val WidthDiffExponent = 2f

internal val HeightSpringResponse = 0.6f
internal val HeightSpringBounce = 0.5f
internal val HeightSpringVelocity = -500f
internal val MinHeightFraction = 0.9f

internal val RubberSpringResponse = 0.6f
internal val RubberStiffness = 0.12f
internal val SpringThresholdPx = 0.75f
// Distance a touch on the indicator has to travel before it counts as a drag.
internal val IndicatorTouchSlopPx = 10f

internal val SwitchDistance = 5f.dp

internal val ExtraWidthRegular = 7f.dp
internal val ExtraWidthSmall = 5f.dp
// 选中项胶囊投影的下移量。
private val IndicatorShadowOffset = 2f.dp

/**
 * Passed as the weight argument to configureStroke, which forwards it into the shader's common
 * uniform array: 1 for the track and 2 for the indicator.
 */
private const val TrackStrokeWeight: Float = 1f
private const val IndicatorStrokeWeight: Float = 2f

/**
 * Light and dark stroke presets for the track and the indicator. SegmentButton picks a pair by the
 * theme's dark flag, and configureStroke reads their shadow fade, edge width (taken as dp), edge
 * alpha and edge angle fields.
 */
private val TrackStrokeLight = StrokeEffectParams(0.6f, 2.5f, 0f, 0.15f, 1f, 1.15f)
private val TrackStrokeDark = StrokeEffectParams(0.8f, 2.5f, 0f, 0.05f, 1f, 1f)
private val IndicatorStrokeLight = StrokeEffectParams(0.8f, 1.8f, 0f, 0.05f, 0f, 1f)
private val IndicatorStrokeDark = StrokeEffectParams(0.15f, 1.8f, 0f, 0.02f, 0f, 1f)

/**
 * The selection is controlled from outside. The composable never changes selectedIndex on its own.
 * It only calls onSelectedIndexChange, and the caller must pass the new index back for the labels
 * and state to follow.
 */
@Composable
fun SegmentButton(
    items: List<String>,
    selectedIndex: Int,
    onSelectedIndexChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    materialEffect: Boolean = false,
    dragAnimationEnabled: Boolean = true,
    hapticFeedbackEnabled: Boolean = true,
    responsiveWidthEnabled: Boolean = true,
    height: Dp = SegmentButtonDefaults.height,
    padding: Dp = SegmentButtonDefaults.padding,
    colors: SegmentButtonColors = SegmentButtonDefaults.segmentButtonColors(),
    textStyle: TextStyle = SegmentButtonDefaults.textStyle()
) {
    // Remembered once, so the press map, indicator target and slot width survive recomposition and
    // are shared by the effects, the pointer handler, measurement and drawing.
    val state = remember { SegmentButtonState() }
    val coroutineScope = rememberCoroutineScope()
    val haptic = rememberCouiHaptic()
    // Wrapped in updated state so the remembered pointer handler and semantics lambdas always call
    // the latest callback and see the latest haptic flag, without restarting the pointer
    // coroutine.
    val currentOnSelectedIndexChange = rememberUpdatedState(onSelectedIndexChange)
    val currentHaptic = rememberUpdatedState(hapticFeedbackEnabled)
    val dark = COUITheme.colorScheme.isDark
    val hover = COUITheme.colorScheme.hover
    val squircle = isSquircleEnabled()

    // 外部 selectedIndex 变更时同步内部状态机。
    /** Sync the inner state machine when the external [selectedIndex] changes. */
    SideEffect {
        // paramIndex records the last external value, so this block acts once per real change and
        // not on every recomposition. If the indicator is already heading to the new index, for
        // example because pointer handling moved it, no second animation is started and only the
        // bookkeeping is updated.
        if (selectedIndex != state.paramIndex) {
            state.paramIndex = selectedIndex
            state.selected = selectedIndex
            if (state.indicatorTarget != selectedIndex) {
                state.animateTo(selectedIndex, coroutineScope)
            }
        }
    }

    // 禁用态触发后立即释放 pressed / dragging 等临时状态。
    /** Release transient press/drag state as soon as [enabled] turns false. */
    LaunchedEffect(enabled) {
        // Keyed on enabled, so it runs each time the flag flips. Only the switch to false cancels
        // touch state, which keeps a press or drag from staying stuck while the control is
        // disabled.
        if (!enabled) state.cancelTouch(coroutineScope)
    }

    // Keyed on materialEffect, so shaders are created once per setting. Null means no shader
    // effects. That null check gates every shader draw below and also serves as a pointerInput
    // key. Each RuntimeShader keeps its own uniforms, which is why the track shadow, track edge
    // and indicator edge get separate instances of the same source.
    val shaders = remember(materialEffect) {
        if (materialEffect && isRuntimeShaderSupported()) {
            SegmentShaders(
                trackEdge = RuntimeShader(ShadowEdgeShader.source),
                trackShadow = RuntimeShader(ShadowEdgeShader.source),
                indicatorEdge = RuntimeShader(ShadowEdgeShader.source),
                spotLight = RuntimeShader(SpotLightShader.source)
            )
        } else null
    }

    // Written by the pointer handler and read by the draw pass for the spotlight's progress,
    // position and extinguishing flag. Both sides must use this same instance.
    val pressLight = remember { SpotLightState() }

    // The backdrop is looked up only when materialEffect is on. If the local provider is null, the
    // control falls back to the plain background colour.
    val backdrop = if (materialEffect) LocalMaterialBackdrop.current else null
    val backdropModifier = backdrop
        ?.let { provider ->
            val spec = SegmentButtonDefaults.backdropSpec(dark)
            // The capsule shape is remembered once, and the backdrop modifier is rebuilt only when
            // the provider or the dark-dependent spec changes.
            val backdropShape = remember { SquircleShape(COUIRoundCorner.Full, COUIRoundCorner.CapsuleWeight) }
            remember(provider, spec) {
                provider.materialBackdrop(spec, backdropShape)
            }
        }

    // With a backdrop the fill becomes transparent, and the draw pass skips the track fill because
    // its alpha is 0.
    val containerColor = if (backdropModifier != null) Color.Transparent else colors.backgroundColor
    val trackStroke = if (dark) TrackStrokeDark else TrackStrokeLight
    val indicatorStroke = if (dark) IndicatorStrokeDark else IndicatorStrokeLight
    // The spotlight type is fixed. Its intensity, blend mode, noise and dither depend only on the
    // dark flag and are passed to SpotLightShader at draw time.
    val spotType = SpotLightType.Capsule2
    val spotIntensity = spotType.endIntensity(dark)
    val spotBlend = spotType.blendMode(dark)
    val spotNoise = spotType.noise(dark)
    val spotDither = spotType.dither(dark)

    /**
     * Responsive max width: the grid width over 4, 6 or 8 columns for small, medium
     * and large screens; null when disabled or the window size is unknown.
     */
    val containerSize = LocalWindowInfo.current.containerDpSize
    val maxDpByGrid: Dp? = if (responsiveWidthEnabled && containerSize.width > 0.dp) {
        val tier = COUILayoutGrid.screenTier(containerSize.width, containerSize.height)
        val columns = when (tier) {
            COUILayoutGrid.ScreenTier.Small -> 4
            COUILayoutGrid.ScreenTier.Medium -> 6
            COUILayoutGrid.ScreenTier.Large -> 8
        }
        // Uses the Small margin type, which matches the marginSmall padding subtracted during
        // measurement below.
        COUILayoutGrid.gridWidth(
            columns,
            containerSize.width,
            containerSize.height,
            COUILayoutGrid.MarginType.Small
        )
    } else null

    Layout(
        content = {
            for ((index, item) in items.withIndex()) {
                // Each item gets its own colour animation, keyed by its position in the loop. The
                // target follows the external selectedIndex and not the internal state, so label
                // colours change only once the caller has accepted the new index.
                val animatedColor by animateColorAsState(
                    targetValue = if (index == selectedIndex) colors.selectedTextColor else colors.unselectedTextColor,
                    animationSpec = tween(
                        durationMillis = TextColorDurationMillis,
                        easing = COUIMoveEaseEasing
                    )
                )

                // One source per item, shared by focusable, hoverable, the hover mask and the
                // focus stroke, so hover and focus events from this item drive its own visuals.
                val interactionSource = remember { MutableInteractionSource() }

                // Exposes each item as a selectable tab. The click action returns true even when
                // the item is disabled or already selected. In that case nothing is called, but
                // the action still counts as handled.
                val semanticsModifier = Modifier.semantics {
                    this.role = Role.Tab
                    this.selected = index == selectedIndex
                    if (!enabled) disabled()
                    onClick {
                        if (enabled && index != selectedIndex) {
                            currentOnSelectedIndexChange.value(index)
                        }
                        true
                    }
                }

                // Acts only on the key-up event of Enter, NumPadEnter or DirectionCenter, so a
                // held key selects once. It returns false, so every key event, including these,
                // still passes on to other handlers.
                val onKeyEventModifier = Modifier.onKeyEvent { keyEvent ->
                    if (keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter || keyEvent.key == Key.DirectionCenter) {
                        if (keyEvent.type == KeyEventType.KeyUp) {
                            if (enabled && index != selectedIndex) {
                                currentOnSelectedIndexChange.value(index)
                            }
                        }
                    }
                    false
                }

                // Padding comes last in the chain, so the hover mask and focus stroke are drawn
                // over the full padded cell, while the text is laid out inside the padding.
                Box(
                    modifier = semanticsModifier
                        .then(onKeyEventModifier)
                        .focusable(enabled, interactionSource)
                        .hoverable(interactionSource, enabled)
                        .couiPressScale(state.pressed[index] == true, enabled)
                        .segmentHoverMask(interactionSource, hover, enabled)
                        .couiFocusStroke(interactionSource, CircleShape, enabled, true)
                        .padding(horizontal = SegmentButtonDefaults.segmentPaddingHorizontal),
                    contentAlignment = Alignment.Center
                ) {
                    // 按钮文字单行显示，超出时省略。
                    // Labels stay on one line and are ellipsized when too long.
                    Text(
                        text = item,
                        color = animatedColor,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = textStyle
                    )
                }
            }
        },
        modifier = modifier
            .selectableGroup()
            .couiTouchMotion(null, enabled && dragAnimationEnabled)
            .then(backdropModifier ?: Modifier)
            .pointerInput(
                enabled,
                (shaders != null),
                remember(enabled, shaders, coroutineScope, pressLight, currentOnSelectedIndexChange, currentHaptic, haptic) {
                    // The handler is rebuilt when any key changes. The pointerInput keys enabled
                    // and shader presence restart the gesture coroutine, and the handler writes
                    // into state, pressLight and the haptic feedback.
                    segmentButtonPointerHandler(
                        enabled,
                        shaders,
                        state,
                        coroutineScope,
                        haptic,
                        pressLight,
                        currentOnSelectedIndexChange,
                        currentHaptic
                    )
                }
            )
            .drawWithCache {
                // Built in the cache block, so the track outline is recomputed only when the size
                // or a captured value changes, not on every frame. The corner radius is half the
                // height, which makes the ends fully round.
                val trackPath = Path()
                trackPath.addSquircleRect(
                    width = size.width,
                    height = size.height,
                    cornerRadius = size.height / 2f,
                    weight = COUIRoundCorner.CapsuleWeight,
                    squircleEnabled = squircle
                )

                val indicatorPath = Path()

                val trackShadowBrush: Brush?
                val trackEdgeBrush: Brush?
                if (shaders != null && size.width > 0f && size.height > 0f) {
                    configureStroke(
                        density = this, shader = shaders.trackShadow,
                        size = size, cornerRadius = size.height / 2f,
                        weight = TrackStrokeWeight, params = trackStroke, withShadow = true
                    )
                    configureStroke(
                        density = this, shader = shaders.trackEdge,
                        size = size, cornerRadius = size.height / 2f,
                        weight = TrackStrokeWeight, params = trackStroke, withShadow = true
                    )
                    // The shadow shader is paired with the edge shader before both are wrapped as
                    // brushes. Later, the shadow brush is drawn plainly and the edge brush with
                    // frameworkEdgeBlendMode.
                    shaders.trackShadow.splitFrameworkStroke(shaders.trackEdge)
                    trackShadowBrush = shaders.trackShadow.asBrush()
                    trackEdgeBrush = shaders.trackEdge.asBrush()
                } else {
                    trackShadowBrush = null
                    trackEdgeBrush = null
                }

                // 选中胶囊投影的垂直偏移，亮暗主题一致。
                val shadowOffsetPx = IndicatorShadowOffset.toPx()

                // Per frame, drawing goes in this order: track fill, track shadow and edge, pill
                // shadow, pill fill, pill edge, then the labels, then the spotlight. The labels
                // therefore sit on top of the pill, and the spotlight on top of everything.
                onDrawWithContent {
                    if (containerColor.alpha > 0f) {
                        drawPath(path = trackPath, color = containerColor)
                    }
                    if (trackShadowBrush != null && trackEdgeBrush != null) {
                        drawRect(brush = trackShadowBrush)
                        drawRect(brush = trackEdgeBrush, blendMode = frameworkEdgeBlendMode)
                    }

                    // Read inside the frame callback, so each frame uses the indicator's current
                    // animated rectangle for the given component width.
                    val indicator = state.indicatorRect(size.width)
                    val iw = indicator.right - indicator.left
                    val ih = indicator.bottom - indicator.top
                    // A zero or negative width or height, for example before any slot width is
                    // known, skips all pill drawing.
                    if (iw > 0f && ih > 0f) {
                        val radius = ih / 2f

                        // Rewinding reuses the cached Path object each frame instead of allocating
                        // a new one.
                        indicatorPath.rewind()
                        indicatorPath.addSquircleRect(
                            rect = indicator,
                            cornerRadius = radius, weight = COUIRoundCorner.CapsuleWeight,
                            squircleEnabled = squircle
                        )

                        drawSegmentIndicatorShadow(
                            rect = indicator,
                            radius = radius,
                            indicatorPath = indicatorPath,
                            bottom = size.height,
                            offset = shadowOffsetPx,
                            shadowColor = colors.indicatorShadowColor,
                            shadowEndColor = colors.indicatorShadowEndColor,
                            isDark = dark,
                        )

                        // 铺一层 indicatorColor 作为选中态底色。
                        drawPath(path = indicatorPath, color = colors.indicatorColor)

                        if (shaders != null) {
                            // 指示器边缘描边，裁切在胶囊内绘制。
                            val indicatorSize = Size(iw, ih)
                            // Configured per frame, because the pill's size can change while it
                            // animates. The indicator edge has its shadow turned off and uses the
                            // heavier stroke weight.
                            configureStroke(
                                density = this, shader = shaders.indicatorEdge,
                                size = indicatorSize, cornerRadius = radius,
                                weight = IndicatorStrokeWeight, params = indicatorStroke, withShadow = false
                            )
                            // The shader works in local coordinates from 0,0 at the pill size. So
                            // the canvas is clipped to the pill, then translated to the pill's
                            // top-left corner. The inner finally undoes the translation, and the
                            // outer finally restores the clip and the draw size for later steps.
                            val drawContext = drawContext
                            val previousSize = drawContext.size
                            drawContext.canvas.save()
                            try {
                                drawContext.transform.clipPath(indicatorPath, ClipOp.Intersect)
                                drawContext.transform.translate(indicator.left, indicator.top)
                                try {
                                    drawRect(brush = shaders.indicatorEdge.asBrush(), size = indicatorSize)
                                } finally {
                                    drawContext.transform.translate(-indicator.left, -indicator.top)
                                }
                            } finally {
                                drawContext.canvas.restore()
                                drawContext.size = previousSize
                            }
                        }
                    }

                    drawContent()

                    // 聚光灯独立于滑块，在胶囊裁切内绘制。
                    if (shaders != null) {
                        // The spotlight is drawn only while its progress is above zero. Its radius
                        // comes from the progress and the extinguishing flag, and its intensity is
                        // the theme end intensity scaled by the progress. For example, a progress
                        // of 0.5 gives half intensity.
                        val progress = pressLight.progress.value
                        if (progress > 0f) {
                            val pos = pressLight.position.value
                            SpotLightShader.setUniforms(
                                shaders.spotLight,
                                pos.x,
                                pos.y,
                                SpotLightShader.radius(progress, pressLight.extinguishing),
                                progress * spotIntensity,
                                spotNoise,
                                spotDither
                            )

                            val drawContext = drawContext
                            val previousSize = drawContext.size
                            drawContext.canvas.save()
                            try {
                                // Clipping to the track outline keeps the light from spilling past
                                // the capsule's rounded ends.
                                drawContext.transform.clipPath(trackPath, ClipOp.Intersect)
                                drawRect(brush = shaders.spotLight.asBrush(), blendMode = spotBlend)
                            } finally {
                                drawContext.canvas.restore()
                                drawContext.size = previousSize
                            }
                        }
                    }
                }
            },
    ) { measurables, constraints ->
        with(this) {
            // 等宽分配：所有项取 (父宽 - 容器 padding) / N，并限制在最小 / 最大宽度之间。
            val horizontalPaddingPx = COUILayoutGrid.marginSmall.toPx()
            // For example, with maxWidth 1000 px, a margin of 20 px and 4 items, parentWidth is
            // 960 and each slot is 240 before clamping to the min and max widths. The max is the
            // grid width when one was computed, otherwise the default max.
            val parentWidth = constraints.maxWidth - horizontalPaddingPx * 2
            val maxWidthPx = (maxDpByGrid ?: SegmentButtonDefaults.maxWidth).toPx()
            val minWidthPx = SegmentButtonDefaults.minWidth.toPx()
            val widthPx = (parentWidth / measurables.size).fastCoerceIn(minWidthPx, maxWidthPx)
            val heightPx = height.toPx()
            // Stored during measurement so that the indicator geometry and the pointer handling
            // use the same slot width as the layout.
            state.widthPx = widthPx

            // The label limit is the slot minus the per-item padding, never below 0. For example,
            // a 240 px slot minus 32 px of padding gives 208 px, and longer text is ellipsized.
            val childWidth = maxOf(0, widthPx.toInt() - padding.roundToPx())
            val childConstraints = Constraints(
                minWidth = 0,
                maxWidth = childWidth,
                minHeight = 0,
                maxHeight = heightPx.toInt()
            )

            val placeables = measurables.fastMap { it.measure(childConstraints) }

            // 布局尺寸：
            // - 高度至少为最高项的高度；
            // - 宽度取等宽结果，内容更宽时扩容，并受约束限制。
            val maxHeight = placeables.maxOfOrNull { it.measuredHeight } ?: 0
            // The height is the requested height, unless a label measures taller, in which case
            // the taller value wins.
            val finalHeight = maxOf(heightPx.roundToInt(), maxHeight)
            val equalWidth = parentWidth.toInt()
            val totalContentWidth = placeables.sumOf { it.measuredWidth }
            // In the example above, maxWidth 1000 exceeds 960 + 20, so with no grid width the
            // control takes exactly 960. If the constraints are unbounded, a grid width exists or
            // there is no spare margin, it takes the larger of 960 and the summed label widths.
            // Either result is then clamped to the incoming min and bounded max.
            val finalWidth = if (
                constraints.maxWidth != Constraints.Infinity &&
                maxDpByGrid == null &&
                constraints.maxWidth > equalWidth + horizontalPaddingPx.roundToInt()
            ) {
                equalWidth
            } else {
                maxOf(equalWidth, totalContentWidth)
            }
                .coerceAtLeast(constraints.minWidth)
                .let { measuredWidth ->
                    if (constraints.maxWidth != Constraints.Infinity) {
                        measuredWidth.coerceAtMost(constraints.maxWidth)
                    } else {
                        measuredWidth
                    }
                }

            // Labels are packed side by side at their own measured widths, not at slot widths.
            layout(finalWidth, finalHeight) {
                // 有剩余空间时居中排列，否则从左侧开始。
                val extraSpace = (finalWidth - totalContentWidth).coerceAtLeast(0)
                var xPos = if (extraSpace > 0) extraSpace / 2 else 0
                for (placeable in placeables) {
                    // Each label is centred vertically using integer division, so an odd leftover
                    // puts the extra pixel below the label.
                    placeable.place(xPos, (finalHeight - placeable.measuredHeight) / 2)
                    xPos += placeable.measuredWidth
                }
            }
        }
    }
}

// 为胶囊形 stroke shader 写入阴影与边缘的 uniform。
// Writes the shadow and edge uniforms of a capsule stroke shader.
private fun configureStroke(
    density: Density,
    shader: RuntimeShader,
    size: Size,
    cornerRadius: Float,
    weight: Float,
    params: StrokeEffectParams,
    withShadow: Boolean
) {
    // Fills every uniform the stroke shader needs for a capsule of the given size. The shadow
    // switch follows withShadow, the edge switch is always on, and the edge width is read as dp
    // and converted with the given density.
    val w = size.width
    val h = size.height
    shader.setFloatUniform("u_commonArray", ShadowEdgeShader.commonArray(w, h, cornerRadius, weight))
    shader.setFloatUniform("u_shadow", if (withShadow) 1f else 0f)
    shader.setFloatUniform(
        "u_shadowArray", ShadowEdgeShader.shadowArray(
            spec = ShadowEdgePresets.capsuleShadow, width = w, height = h,
            fadeWidthScale = params.shadowFadeScale, fadeAlphaInScale = params.shadowFadeIn,
            fadeAlphaOutScale = params.shadowFadeOut, density = density.density
        )
    )
    shader.setFloatUniform("u_edge", 1f)
    shader.setFloatUniform(
        "u_edgeArray", ShadowEdgeShader.edgeArray(
            spec = ShadowEdgePresets.capsuleEdge, width = w, height = h,
            lineWidth = with(density) { params.edgeWidth.dp.toPx() }, lineAlpha = params.edgeAlpha,
            lineAngle = params.edgeAngle, density = density.density
        )
    )
}

/**
 * 绘制分段按钮的选中胶囊阴影。
 *
 * 阴影从 [rect] 顶边下移 [offset] 开始，延伸到 [bottom]，[indicatorPath] 内部被裁掉。
 * - **亮色**：[shadowColor] → [shadowEndColor] 的径向渐变。
 * - **暗色**：实色 [shadowColor]。
 *
 * Draws the selection-pill shadow below the indicator, with the area inside
 * [indicatorPath] clipped out. Light mode uses a radial gradient, dark mode a solid color.
 */
fun DrawScope.drawSegmentIndicatorShadow(
    rect: Rect,
    radius: Float,
    indicatorPath: Path,
    bottom: Float,
    offset: Float,
    shadowColor: Color,
    shadowEndColor: Color,
    isDark: Boolean,
) {
    // Returns early for an empty pill. The shadow rectangle has the pill's width, starts offset
    // pixels below the pill's top and runs down to bottom.
    val iw = rect.right - rect.left
    val ih = rect.bottom - rect.top
    if (iw <= 0f || ih <= 0f) return
    // 阴影起点相对胶囊顶边向下偏移。
    val shadowTopLeft = Offset(rect.left, rect.top + offset)
    val shadowSize = Size(
        width = rect.right - rect.left,
        height = bottom - shadowTopLeft.y
    )
    // A shadow that would start at or below bottom is skipped. For example, a 48 px tall component
    // with the pill from 4 to 44 and a 4 px offset gives a shadow from 8 to 48.
    if (shadowSize.height <= 0f) return
    val cr = CornerRadius(radius, radius)
    val drawContext = drawContext
    val previousSize = drawContext.size
    drawContext.canvas.save()
    try {
        // Cutting out the pill leaves visible only the part of the shadow outside it. In the
        // example, that is the strip from 44 to 48 plus the gaps beside the rounded lower corners.
        drawContext.transform.clipPath(indicatorPath, ClipOp.Difference)
        if (isDark) {
            drawRoundRect(
                color = shadowColor,
                topLeft = shadowTopLeft,
                size = shadowSize,
                cornerRadius = cr,
            )
        } else {
            // The light gradient is centred on the pill's centre with a radius of half the pill
            // width, and Clamp holds the end colour beyond that radius.
            drawRoundRect(
                brush = Brush.radialGradient(
                    colors = listOf(shadowColor, shadowEndColor),
                    center = rect.center,
                    radius = (rect.right - rect.left) / 2f,
                    tileMode = TileMode.Clamp
                ),
                topLeft = shadowTopLeft,
                size = shadowSize,
                cornerRadius = cr,
            )
        }
    } finally {
        // Restores the clip and the draw size so that later drawing in the same scope is not
        // affected.
        drawContext.canvas.restore()
        drawContext.size = previousSize
    }
}

/**
 * Segment hover highlight: a rounded [color] fill drawn behind the segment, faded in and out
 * with [SegmentMaskSpring] and cleared immediately when disabled.
 */
@Composable
private fun Modifier.segmentHoverMask(
    interactionSource: MutableInteractionSource,
    color: Color,
    enabled: Boolean
): Modifier {
    // alphaProgress runs from 0 to 1 and is remembered per modifier call site, so each segment
    // fades on its own.
    val isHoveredState = interactionSource.collectIsHoveredAsState()
    val alphaProgress = remember { Animatable(0f) }
    val isHovered = isHoveredState.value

    // A new hover or enabled value restarts this effect and cancels any running fade. When
    // disabled, the mask snaps to 0 at once instead of fading.
    LaunchedEffect(isHovered, enabled) {
        if (!enabled) {
            alphaProgress.snapTo(0f)
        } else {
            alphaProgress.animateTo(if (isHovered) 1f else 0f, SegmentMaskSpring)
        }
    }

    // The progress is read at draw time, so the fade only redraws and does not recompose. A corner
    // radius of half the smaller side makes the mask a capsule.
    return drawBehind {
        val progress = alphaProgress.value
        if (progress > 0f) {
            val cornerRadius = size.minDimension / 2f
            drawRoundRect(
                color = color,
                cornerRadius = CornerRadius(cornerRadius, cornerRadius),
                alpha = progress.coerceAtMost(1f)
            )
        }
    }
}

/**
 * Gives each item the width it needs when that fits within an equal share, and splits what remains
 * among the larger items. Indices are sorted by required length, smallest first, and an empty
 * input returns an empty array. If every item fits the initial share, all items get that equal
 * share and their own lengths are ignored. The results are rounded one by one, so their sum can
 * differ slightly from total.
 */
internal fun distributeSegmentWidths(lengths: IntArray, total: Int): IntArray {
    val n = lengths.size
    if (n == 0) return intArrayOf()
    val indices = (0 until n).sortedBy { lengths[it] }
    var remaining = total.toFloat()
    var width = remaining / n
    var splitPoint = -1
    val results = FloatArray(n)
    var i = 0
    while (i < n) {
        val required = lengths[indices[i]].toFloat()
        // An item that needs less than the current share gets exactly its need, and that need is
        // removed from the pool.
        if (required < width) {
            results[indices[i]] = required
            remaining -= required
            i++
            continue
        }
        // The item still does not fit after the share was recomputed for it, so it and every
        // larger item get that share, and the pool is used up. For example, lengths 10, 80 and 20
        // with a total of 90 start with a share of 30. Items 10 and 20 fit, the share becomes 60,
        // 80 still does not fit, and the result is 10, 60, 20.
        if (splitPoint == i) {
            while (i < n) {
                results[indices[i]] = width
                i++
            }
            remaining = 0f
            continue
        }
        // Share what is left among the remaining items and check the same item again.
        width = remaining / (n - i)
        splitPoint = i
    }
    if (splitPoint == -1) return IntArray(n) { width.roundToInt() }
    // Pool left over after a split is added to all but the largest sorted item. For example,
    // lengths 10 and 50 with a total of 100 leave 40, which lifts the 10 to 50, giving 50 and 50.
    if (remaining > 0f) {
        val extra = remaining / (n - 1)
        for (j in 0 until n - 1) {
            results[indices[j]] += extra
        }
    }
    return IntArray(n) { results[it].roundToInt() }
}

// Moves from [base] toward [min] as the relative difference between [from] and [to] grows.
internal fun dynamicWidthParam(
    from: Float,
    to: Float,
    base: Float,
    min: Float,
    exponent: Float
): Float {
    // A non-positive from or to returns base unchanged.
    if (from <= 0f || to <= 0f) return base

    // The difference is relative to the larger value. For example, from 100 to 200 gives 0.5, and
    // with base 0.6, min 0.4 and exponent 2 the result is 0.6 - 0.2 × 0.25 = 0.55, then clamped to
    // the range 0 to 1.
    val diff = abs(from - to) / max(from, to)
    return (base - (base - min) * diff.pow(exponent)).coerceIn(0f, 1f)
}
