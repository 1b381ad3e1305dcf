/*
 * Draws a floating action button that animates its own show and hide with scale and alpha. Its
 * drop shadow is offset from the button's centre in the window. When runtime shaders are supported
 * and material is on, it also adds a material backdrop, a spot light and a shader stroke.
 * ExpandableFloatingActionButton puts that button in a custom Layout that stacks item rows above
 * it. Its effects track the expanded state, whether items stay composed and whether the menu is
 * animating, and clicks are ignored while it animates. Each item row animates translation, scale
 * and alpha with a per-index stagger. Buttons and labels both get their shadow offset from
 * fabSpotShadowOffsetY.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.github.dortalor.coui.kmp.effect.ContentButtonMaterialType
import io.github.dortalor.coui.kmp.effect.LocalCOUIMaterialEffectEnabled
import io.github.dortalor.coui.kmp.effect.LocalMaterialBackdrop
import io.github.dortalor.coui.kmp.effect.MaterialBackdropSpec
import io.github.dortalor.coui.kmp.effect.ShadowEdgePresets
import io.github.dortalor.coui.kmp.effect.ShadowEdgeShader
import io.github.dortalor.coui.kmp.effect.SpotLightShader
import io.github.dortalor.coui.kmp.effect.SpotLightState
import io.github.dortalor.coui.kmp.effect.SpotLightType
import io.github.dortalor.coui.kmp.effect.StrokeEffectParams
import io.github.dortalor.coui.kmp.effect.couiFocusStroke
import io.github.dortalor.coui.kmp.effect.couiTouchMotion
import io.github.dortalor.coui.kmp.effect.frameworkEdgeBlendMode
import io.github.dortalor.coui.kmp.effect.splitFrameworkStroke
import io.github.dortalor.coui.kmp.interfaces.HoldDownObserver
import io.github.dortalor.coui.kmp.shader.RuntimeShader
import io.github.dortalor.coui.kmp.shader.asBrush
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.theme.LocalContentColor
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.graphicsLayerWithOverflow
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic

import kotlin.math.min

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Scale reached at visibility progress 0; the visibility layer interpolates linearly from this
 * value up to 1.
 */
private const val FAB_HIDDEN_SCALE = 0.6f
private const val FAB_ITEM_COLLAPSED_SCALE = 0.6f
/**
 * Per-item stagger, used both by the item delays and by fabMenuDurationMillis, so the menu's
 * settle wait covers the last item to start.
 */
private const val FAB_ITEM_STAGGER_MILLIS = 50L
private const val FAB_LABEL_DISABLED_ALPHA = 0.3f
private const val FAB_LABEL_FADE_IN_MILLIS = 350
private const val FAB_LABEL_FADE_OUT_MILLIS = 200
/**
 * Kept as Long because it is added to delay values; tween call sites convert it with toInt.
 */
private const val FAB_MENU_DURATION_MILLIS = 300L
private const val FAB_SCROLL_THRESHOLD_PX = 10f
private const val FAB_SHOW_HIDE_MILLIS = 350
/**
 * Shorter item and main-button durations, used only when the main button is hidden while the menu
 * is open.
 */
private const val FAB_SLIDE_OUT_ITEM_MILLIS = 250
private const val FAB_SLIDE_OUT_MAIN_MILLIS = 150

/**
 * Corner weight passed to ShadowEdgeShader.commonArray by both the button stroke and the label
 * stroke.
 */
private val FabCornerWeight = 2.0f

/**
 * fabStrokeParams picks one of these three: the enabled set for either theme, otherwise a light or
 * dark disabled set.
 */
private val FabStroke = StrokeEffectParams(0.25f, 2.5f, 0f, 0.3f, 1f, 1f)
private val FabStrokeDisabledLight = StrokeEffectParams(0.075f, 2.5f, 0f, 0.09f, 0.3f, 2f)
private val FabStrokeDisabledDark = StrokeEffectParams(0.12f, 2.5f, 0f, 0.09f, 0.3f, 2f)

// 主按钮显隐动画时长，由展开式按钮在滑出隐藏时缩短。
private val LocalFabShowHideMillis = compositionLocalOf { FAB_SHOW_HIDE_MILLIS }

/**
 * Expand easing drives the rotation and item entry; collapse easing drives show/hide and item
 * exit.
 */
internal val FabExpandEasing = CubicBezierEasing(0.25f, 0.1f, 0.25f, 1.0f)
internal val FabCollapseEasing = CubicBezierEasing(0.3f, 0.0f, 0.1f, 1.0f)
/**
 * The spring is used only for item translation while expanding; collapsing uses tweens.
 */
internal val FabItemSpring: SpringSpec<Float> = spring(dampingRatio = 0.8f, stiffness = 500f)

/**
 * Item i starts FabFirstItemTravel + i × FabItemTravel below its slot, e.g. item 2 starts at 88 +
 * 144 = 232 dp.
 */
private val FabFirstItemTravel = 88f.dp
private val FabItemTravel = 72f.dp
/**
 * Applied as bottom padding on each item row, so the gaps count toward the layout height.
 */
private val FabFirstItemBottomMargin = 32f.dp
private val FabItemBottomMargin = 16f.dp
private val FabLabelSpacing = 12f.dp
private val FabLabelInsideMargin = PaddingValues(horizontal = 8f.dp, vertical = 4f.dp)
private val FabLabelTextSize = 12.sp
/**
 * Label text is capped at this width and ellipsized after two lines.
 */
private val FabLabelMaxWidth = 220f.dp
private val FabLabelDisabledTextColorLight = Color(0x26000000)
private val FabLabelDisabledTextColorDark = Color(0x26FFFFFF)
/**
 * Extra bounds given to graphicsLayerWithOverflow for the visibility, button and label layers.
 */
private val FabItemLayerOverflow = 32f.dp

/**
 * Builds the container modifier chain around a content Box. Visibility drives both drawing and
 * whether the button can be clicked. The material options are used only when runtime shaders are
 * supported.
 */
@Composable
fun FloatingActionButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    visible: Boolean = true,
    material: Boolean = LocalCOUIMaterialEffectEnabled.current,
    hapticFeedbackEnabled: Boolean = true,
    shape: Shape = CircleShape,
    containerColor: Color = COUITheme.colorScheme.primary,
    disabledContainerColor: Color = FloatingActionButtonDefaults.disabledContainerColor(),
    contentColor: Color = COUITheme.colorScheme.onPrimary,
    shadowElevation: Dp = FloatingActionButtonDefaults.ShadowElevation,
    shadowColor: Color = containerColor.copy(alpha = FloatingActionButtonDefaults.ShadowAlpha),
    minWidth: Dp = FloatingActionButtonDefaults.MinWidth,
    minHeight: Dp = FloatingActionButtonDefaults.MinHeight,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable () -> Unit
) {
    // The Animatable starts from the first visible value, so a button composed as visible does not
    // animate in.
    val visibilityProgress = remember { Animatable(if (visible) 1f else 0f) }
    val showHideMillis = LocalFabShowHideMillis.current
    // Each change of visible restarts the effect, which cancels any running animation and
    // continues from the current progress. The duration comes from LocalFabShowHideMillis at
    // composition time.
    LaunchedEffect(visible) {
        visibilityProgress.animateTo(
            if (visible) 1f else 0f,
            tween(durationMillis = showHideMillis, easing = FabCollapseEasing)
        )
    }
    // Hidden needs both value and target at 0. A button that has just been asked to show, with
    // target 1, is not treated as hidden while its value is still 0.
    val hidden by remember { derivedStateOf { visibilityProgress.value == 0f && visibilityProgress.targetValue == 0f } }
    val fullyVisible by remember { derivedStateOf { visibilityProgress.value == 1f } }
    // Leaves composition only after the hide animation has finished and visible is still false.
    // The LaunchedEffect above is already registered, so a later show still runs.
    if (!visible && hidden) return

    // 显隐过程中同时缩放与淡入淡出。
    val visibilityModifier = if (!fullyVisible) {
        Modifier.graphicsLayerWithOverflow(FabItemLayerOverflow) {
            val progress = visibilityProgress.value
            alpha = progress
            val scale = FAB_HIDDEN_SCALE + (1f - FAB_HIDDEN_SCALE) * progress
            scaleX = scale
            scaleY = scale
        }
    } else {
        Modifier
    }
    // Clicks are off as soon as visible turns false, even while the button is still fading out.
    val clickEnabled = enabled && visible

    // Falls back to a remembered source. It is shared by touch motion, focus stroke and clickable
    // so all three see the same presses.
    val finalInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    val isDark = COUITheme.colorScheme.isDark
    val primaryColor = COUITheme.colorScheme.primary
    // Shader support is checked once and kept for the lifetime of this composition.
    val hasSkikoRuntimeEffect = remember { isRuntimeShaderSupported() }
    val materialEnabled = material && hasSkikoRuntimeEffect
    val backdropProvider = LocalMaterialBackdrop.current
    // The backdrop is used only with material on and a provider present. themeFill is true when
    // containerColor equals the theme primary, which selects the alpha-adjusted fill in
    // fabBackdropSpec.
    val backdropModifier = if (materialEnabled && backdropProvider != null) {
        val backdropSpec = remember(isDark, enabled, containerColor, disabledContainerColor, primaryColor) {
            fabBackdropSpec(
                isDark,
                enabled,
                containerColor,
                disabledContainerColor,
                containerColor == primaryColor,
            )
        }
        remember(backdropProvider, backdropSpec, shape) {
            backdropProvider.materialBackdrop(backdropSpec, shape)
        }
    } else {
        null
    }
    // With a backdrop, the background is transparent so the fill comes from the backdrop alone.
    val fabContainerColor = when {
        backdropModifier != null -> Color.Transparent
        enabled -> containerColor
        else -> disabledContainerColor
    }
    // Window centre Y, NaN until the first layout; until then the shadow offset is computed with a
    // centre of 0.
    val fabCenterY = remember { mutableFloatStateOf(Float.NaN) }
    // A shadow is drawn only for positive elevation. The offset is recomputed from the latest
    // recorded centre each time the block runs.
    val effectiveElevationModifier = if (shadowElevation > 0.dp) {
        Modifier.dropShadow(shape) {
            val elevationPx = shadowElevation.toPx()
            val centerY = fabCenterY.floatValue.takeUnless { it.isNaN() } ?: 0f
            radius = FloatingActionButtonDefaults.shadowPenumbra(shadowElevation).toPx()
            val offsetY = fabSpotShadowOffsetY(
                centerY,
                elevationPx,
                FloatingActionButtonDefaults.ShadowLightY.toPx(),
                FloatingActionButtonDefaults.ShadowLightZ.toPx(),
            )
            offset = Offset(0f, offsetY)
            color = shadowColor
        }
    } else {
        Modifier
    }
    // The spot light needs both material and enabled, so disabled material buttons have no light.
    val hasSpotLight = materialEnabled && enabled
    val spotLightState = rememberPopupSpotLight()
    // One runtime shader is created per value of materialEnabled, and none when material is off.
    val skiaShader = remember(materialEnabled) { if (materialEnabled) RuntimeShader(SpotLightShader.source) else null }
    // The gesture loop below is keyed on Unit and never restarts, so the haptic is read through
    // updated state to use the current one.
    val currentHaptic by rememberUpdatedState(rememberCouiHaptic())
    val hapticModifier = if (clickEnabled && hapticFeedbackEnabled) {
        // With requireUnconsumed false, the haptic fires on every first down, including downs
        // other handlers consumed. It fires at press time, not at click.
        Modifier.pointerInput(Unit) {
            awaitEachGesture {
                awaitFirstDown(requireUnconsumed = false)
                currentHaptic(CouiHapticEffect.Click)
            }
        }
    } else {
        Modifier
    }

    // dropShadow and the backdrop come before clip, so clip does not cut them. Everything after
    // clip is confined to the shape. The spot light wraps the background and stroke, so its light
    // is drawn over the fill.
    val containerModifier = modifier
        .then(visibilityModifier)
        .onGloballyPositioned { fabCenterY.floatValue = it.positionInWindow().y + it.size.height / 2f }
        .couiTouchMotion(finalInteractionSource, clickEnabled)
        .couiFocusStroke(finalInteractionSource, shape, clickEnabled)
        .then(effectiveElevationModifier)
        .then(backdropModifier ?: Modifier)
        .clip(shape)
        .then(
            if (hasSpotLight && skiaShader != null) {
                Modifier
                    .popupSpotLightInput(spotLightState, true)
                    .fabSpotLight(skiaShader, spotLightState, isDark)
            } else {
                Modifier
            }
        )
        .background(fabContainerColor)
        .then(if (materialEnabled) Modifier.fabMaterialStroke(isDark, enabled) else Modifier)
        .then(hapticModifier)

    // clickable is applied last, over the whole chain. With material on, the default indication is
    // dropped.
    Box(
        containerModifier
            .clickable(
                interactionSource = finalInteractionSource,
                indication = if (materialEnabled) null else LocalIndication.current,
                enabled = clickEnabled,
                role = Role.Button,
                onClick = onClick
            )
            .defaultMinSize(minWidth = minWidth, minHeight = minHeight),
        contentAlignment = Alignment.Center
    ) {
        // Content reads contentColor through LocalContentColor.
        CompositionLocalProvider(LocalContentColor provides contentColor, content)
    }
}

/**
 * Both shaders share one source and receive identical uniforms. splitFrameworkStroke is then
 * called on the fill shader with the edge shader. The fill brush is drawn normally, the edge brush
 * with frameworkEdgeBlendMode, and both go beneath the content.
 */
@Composable
private fun Modifier.fabMaterialStroke(
    isDark: Boolean,
    enabled: Boolean,
): Modifier {
    val fillShader = remember { RuntimeShader(ShadowEdgeShader.source) }
    val edgeShader = remember { RuntimeShader(ShadowEdgeShader.source) }
    val params = fabStrokeParams(isDark, enabled)
    return drawWithCache {
        // Half the shorter side, e.g. 28 px for a 56 × 56 px button.
        val radius = min(size.width, size.height) / 2f
        for (shader in listOf(fillShader, edgeShader)) {
            shader.setFloatUniform(
                "u_commonArray",
                ShadowEdgeShader.commonArray(size.width, size.height, radius, FabCornerWeight)
            )
            shader.setFloatUniform("u_shadow", 1f)
            shader.setFloatUniform(
                "u_shadowArray",
                ShadowEdgeShader.shadowArray(
                    ShadowEdgePresets.circleShadow,
                    size.width,
                    size.height,
                    params.shadowFadeScale,
                    params.shadowFadeIn,
                    params.shadowFadeOut,
                    density,
                )
            )
            shader.setFloatUniform("u_edge", 1f)
            shader.setFloatUniform(
                "u_edgeArray",
                ShadowEdgeShader.edgeArray(
                    ShadowEdgePresets.circleEdge,
                    size.width,
                    size.height,
                    params.edgeWidth.dp.toPx(),
                    params.edgeAlpha,
                    params.edgeAngle,
                    density,
                )
            )
        }
        fillShader.splitFrameworkStroke(edgeShader)
        val fillBrush = fillShader.asBrush()
        val edgeBrush = edgeShader.asBrush()
        onDrawWithContent {
            drawRect(fillBrush)
            drawRect(edgeBrush, blendMode = frameworkEdgeBlendMode)
            drawContent()
        }
    }
}

/**
 * Draws the content first, then the light on top, and skips the light while progress is 0 or
 * below. Intensity scales with progress, so progress 0.5 halves endIntensity. The radius comes
 * from progress and the extinguishing flag, and the light type is fixed.
 */
private fun Modifier.fabSpotLight(
    shader: RuntimeShader,
    spotLight: SpotLightState,
    isDark: Boolean,
): Modifier = drawWithContent {
    drawContent()
    val progress = spotLight.progress.value
    if (progress <= 0f) return@drawWithContent
    val position = spotLight.position.value
    val type = SpotLightType.OpaqueSmall1
    SpotLightShader.setUniforms(
        shader,
        position.x,
        position.y,
        SpotLightShader.radius(progress, spotLight.extinguishing, type.endRadius),
        type.endIntensity(isDark) * progress,
    )
    drawRect(shader.asBrush(), blendMode = type.blendMode(isDark))
}

/**
 * When enabled, the theme is ignored; isDark only picks between the two disabled sets.
 */
fun fabStrokeParams(
    isDark: Boolean,
    enabled: Boolean,
): StrokeEffectParams = if (enabled) {
    FabStroke
} else if (isDark) {
    FabStrokeDisabledDark
} else {
    FabStrokeDisabledLight
}

/**
 * For a non-theme fill, the given fill or disabledFill is used unchanged. For a theme fill, the
 * fill's alpha is replaced by a fixed fraction, and even the disabled case uses fill rather than
 * disabledFill. The stroke color differs only between enabled-light and every other case.
 */
fun fabBackdropSpec(
    isDark: Boolean,
    enabled: Boolean,
    fill: Color,
    disabledFill: Color,
    themeFill: Boolean,
): MaterialBackdropSpec {
    val strokeColor = Color(if (enabled && !isDark) 0x1AFFFFFF else 0x19FFFFFF)
    val baseColor = if (!themeFill) {
        if (enabled) fill else disabledFill
    } else if (enabled) {
        fill.copy(alpha = (if (isDark) 230f else 229f) / 255f)
    } else {
        fill.copy(alpha = 77f / 255f)
    }
    return MaterialBackdropSpec(
        10f,
        baseColor,
        BlendMode.SrcOver,
        strokeColor,
        BlendMode.Overlay
    )
}

/**
 * A new state is created whenever the coroutine scope or the delay changes.
 */
@Composable
fun rememberFloatingActionButtonScrollState(
    autoShowDelayMillis: Long = FloatingActionButtonDefaults.AutoShowDelayMillis,
): FloatingActionButtonScrollState {
    val scope = rememberCoroutineScope()
    return remember(scope, autoShowDelayMillis) {
        FloatingActionButtonScrollState(scope, autoShowDelayMillis)
    }
}

/**
 * Keeps items composed after collapse until the closing wait ends. It shortens animations when the
 * button is hidden while open and ignores toggles and item clicks while the menu animation runs.
 */
@Composable
fun ExpandableFloatingActionButton(
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    items: List<FloatingActionButtonItem>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    visible: Boolean = true,
    material: Boolean = LocalCOUIMaterialEffectEnabled.current,
    hapticFeedbackEnabled: Boolean = true,
    collapseOnItemClick: Boolean = true,
    containerColor: Color = COUITheme.colorScheme.primary,
    disabledContainerColor: Color = FloatingActionButtonDefaults.disabledContainerColor(),
    contentColor: Color = COUITheme.colorScheme.onPrimary,
    rotation: Float = FloatingActionButtonDefaults.ExpandedRotation,
    content: @Composable () -> Unit,
) {
    // Effects and remembered lambdas read these holders, so they see current values without
    // restarting.
    val currentOnExpandedChange by rememberUpdatedState(onExpandedChange)
    val currentExpanded by rememberUpdatedState(expanded)
    val currentCollapseOnItemClick by rememberUpdatedState(collapseOnItemClick)
    // Set when the button is hidden while open, which selects the shorter slide-out durations;
    // cleared on the next expand.
    var slideOut by remember { mutableStateOf(false) }
    // 主按钮隐藏时若菜单仍展开，则以滑出方式收起。
    LaunchedEffect(visible) {
        if (!visible && currentExpanded) {
            slideOut = true
            currentOnExpandedChange(false)
        }
    }

    // Keeps item rows composed after collapse so their closing animations can play before removal.
    var itemsComposed by remember { mutableStateOf(expanded) }
    var menuAnimating by remember { mutableStateOf(false) }
    var settledExpanded by remember { mutableStateOf(expanded) }
    // On a real change, this marks the menu as animating and waits the full stagger duration, e.g.
    // 3 items give 2 × 50 + 300 = 400 ms. When collapsed with no change, it still waits before
    // dropping items, but with menuAnimating false. A restart mid-wait cancels the old wait.
    LaunchedEffect(expanded, items.size) {
        if (expanded) {
            itemsComposed = true
            slideOut = false
        }
        val changed = expanded != settledExpanded
        if (changed || !expanded) {
            menuAnimating = changed
            delay(fabMenuDurationMillis(items.size, slideOut && !expanded))
            settledExpanded = expanded
        }
        // Items are removed only after the closing wait, so a quick re-expand cancels the removal.
        menuAnimating = false
        if (!expanded) itemsComposed = false
    }
    // The rotation uses the 150 ms slide-out duration only when collapsing after a hide; otherwise
    // it takes 300 ms.
    val animatedRotation by animateFloatAsState(
        targetValue = if (expanded) rotation else 0f,
        animationSpec = tween(
            durationMillis = if (slideOut && !expanded) FAB_SLIDE_OUT_MAIN_MILLIS else FAB_MENU_DURATION_MILLIS.toInt(),
            easing = FabExpandEasing
        ),
        label = "fabRotation"
    )
    val menuHoldSrc = remember { MutableInteractionSource() }
    // Given the same interaction source that is passed to the main button, and active only while
    // expanded with at least one item.
    HoldDownObserver(expanded && items.isNotEmpty(), menuHoldSrc)
    // Remembered once, so it reads state through the current* holders. Clicks count only when
    // expanded and not animating, and they collapse the menu only if collapseOnItemClick is true.
    val onItemClick: (FloatingActionButtonItem) -> Unit = remember {
        { item ->
            if (currentExpanded && !menuAnimating) {
                item.onClick()
                if (currentCollapseOnItemClick) currentOnExpandedChange(false)
            }
        }
    }
    // 子项自下而上堆叠在主按钮上方，右侧对齐。
    val measurePolicy = remember {
        // Children are measured without minimums. Width is the widest child and height is the sum
        // of all heights; the main button is the last child. For example, main 56 px with rows of
        // 80 and 72 px gives height 208: main at y 152, item 0 at 72 and item 1 at 0. Each child
        // is end-aligned with placeRelative, so RTL mirrors it.
        MeasurePolicy { measurables, constraints ->
            val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
            val placeables = measurables.map { it.measure(looseConstraints) }
            val mainPlaceable = placeables.last()
            val itemPlaceables = placeables.dropLast(1)
            val width = placeables.maxOf { it.width }
            val height = placeables.sumOf { it.height }
            layout(width, height) {
                var y = height - mainPlaceable.height
                mainPlaceable.placeRelative(width - mainPlaceable.width, y)
                itemPlaceables.forEach { placeable ->
                    y -= placeable.height
                    placeable.placeRelative(width - placeable.width, y)
                }
            }
        }
    }
    Layout(
        content = {
            if (expanded || itemsComposed) {
                for (index in items.indices) {
                    ExpandableFabItem(
                        items[index],
                        index,
                        items.size,
                        expanded,
                        slideOut && !expanded,
                        material,
                        onItemClick
                    )
                }
            }
            Box {
                // While the main button is hidden with the menu still open, its own hide uses the
                // shorter slide-out duration.
                CompositionLocalProvider(
                    LocalFabShowHideMillis provides if (!visible && expanded) FAB_SLIDE_OUT_MAIN_MILLIS else FAB_SHOW_HIDE_MILLIS
                ) {
                    FloatingActionButton(
                        onClick = {
                            if (!menuAnimating) {
                                currentOnExpandedChange(!currentExpanded)
                            }
                        },
                        enabled = enabled,
                        visible = visible,
                        material = material,
                        hapticFeedbackEnabled = hapticFeedbackEnabled,
                        containerColor = containerColor,
                        disabledContainerColor = disabledContainerColor,
                        contentColor = contentColor,
                        interactionSource = menuHoldSrc,
                    ) {
                        // The rotation applies to the content only; the container and its shadow
                        // stay unrotated.
                        Box(
                            Modifier.graphicsLayer { rotationZ = animatedRotation },
                            contentAlignment = Alignment.Center
                        ) {
                            content()
                        }
                    }
                }
            }
        },
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}

/**
 * Total time is the stagger of all but the first item plus one item duration. For example, 3 items
 * in slide-out give 2 × 50 + 250 = 350 ms, and 0 items is clamped to give 300 ms.
 */
private fun fabMenuDurationMillis(count: Int, slideOut: Boolean): Long {
    val duration = if (slideOut) FAB_SLIDE_OUT_ITEM_MILLIS.toLong() else FAB_MENU_DURATION_MILLIS
    return (count - 1).coerceAtLeast(0) * FAB_ITEM_STAGGER_MILLIS + duration
}

/**
 * Animates one item row between its slot and a position lower down. The row's layout height is
 * unaffected, because translation and scale live in graphics layers.
 */
@Composable
private fun ExpandableFabItem(
    item: FloatingActionButtonItem,
    index: Int,
    count: Int,
    expanded: Boolean,
    slideOut: Boolean,
    material: Boolean,
    onItemClick: (FloatingActionButtonItem) -> Unit,
) {
    val density = LocalDensity.current
    // enterTravelPx adds the main button's minimum height, so slide-out items drop further than
    // the normal collapse offset.
    val targetTravelPx = with(density) { (FabFirstItemTravel + FabItemTravel * index).toPx() }
    val enterTravelPx = with(density) { FloatingActionButtonDefaults.MinHeight.toPx() } + targetTravelPx
    // Every animation starts from its collapsed value, so a row composed while expanded animates
    // in.
    val translation = remember { Animatable(targetTravelPx) }
    val scale = remember { Animatable(FAB_ITEM_COLLAPSED_SCALE) }
    val buttonAlpha = remember { Animatable(0f) }
    val labelAlpha = remember { Animatable(0f) }
    // Chooses the label's vertical transform origin: the top while growing, the bottom while
    // shrinking.
    var growing by remember { mutableStateOf(true) }
    // Also keyed on travel, so a density change reruns the animation toward the new offsets.
    LaunchedEffect(expanded, targetTravelPx) {
        if (expanded) {
            growing = true
            // The delay decreases with index, so the top item starts first: with 3 items, index 0
            // waits 100 ms.
            delay((count - 1 - index) * FAB_ITEM_STAGGER_MILLIS)
            launch { translation.animateTo(0f, FabItemSpring) }
            launch { labelAlpha.animateTo(1f, tween(FAB_LABEL_FADE_IN_MILLIS, easing = FabExpandEasing)) }
            launch { buttonAlpha.animateTo(1f, tween(FAB_MENU_DURATION_MILLIS.toInt(), easing = FabExpandEasing)) }
            // Scale runs in the effect body while the others run in child coroutines, so the
            // effect ends only after all of them finish.
            scale.animateTo(1f, tween(FAB_MENU_DURATION_MILLIS.toInt(), easing = FabExpandEasing))
        } else {
            growing = false
            val duration = if (slideOut) FAB_SLIDE_OUT_ITEM_MILLIS else FAB_MENU_DURATION_MILLIS.toInt()
            // The delay grows with index, so closing starts from the item nearest the main button.
            delay(index * FAB_ITEM_STAGGER_MILLIS)
            launch {
                translation.animateTo(
                    if (slideOut) enterTravelPx else targetTravelPx,
                    tween(duration, easing = FabCollapseEasing)
                )
            }
            launch { labelAlpha.animateTo(0f, tween(FAB_LABEL_FADE_OUT_MILLIS, easing = FabCollapseEasing)) }
            launch { buttonAlpha.animateTo(0f, tween(duration, easing = FabCollapseEasing)) }
            scale.animateTo(FAB_ITEM_COLLAPSED_SCALE, tween(duration, easing = FabCollapseEasing))
        }
    }
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val primaryColor = COUITheme.colorScheme.primary
    val isDark = COUITheme.colorScheme.isDark
    // Unspecified item colors fall back to the theme primary. The label shadow follows the item's
    // container color, else white.
    val effectiveContainerColor = item.containerColor.takeOrElse { primaryColor }
    val effectiveLabelBadgeColor = item.labelContainerColor.takeOrElse { primaryColor }
    val effectiveLabelColor = item.labelColor.takeOrElse { Color.White }
    val effectiveLabelShadowColor = item.containerColor.takeOrElse { Color.White }
    val currentItem by rememberUpdatedState(item)
    val currentOnClick by rememberUpdatedState(onItemClick)
    // A stable lambda that always forwards the latest item and handler.
    val onClick = remember { { currentOnClick(currentItem) } }
    Row(
        modifier = Modifier
            .graphicsLayer { translationY = translation.value }
            .padding(bottom = if (index == 0) FabFirstItemBottomMargin else FabItemBottomMargin),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (!item.label.isNullOrEmpty()) {
            ExpandableFabLabel(
                text = item.label,
                onClick = onClick,
                enabled = item.enabled,
                fill = if (!item.enabled) {
                    // Disabled labels keep their color but multiply its alpha by 0.3.
                    effectiveLabelBadgeColor.copy(alpha = effectiveLabelBadgeColor.alpha * FAB_LABEL_DISABLED_ALPHA)
                } else {
                    effectiveLabelBadgeColor
                },
                textColor = if (item.enabled) {
                    effectiveLabelColor
                } else if (isDark) {
                    FabLabelDisabledTextColorDark
                } else {
                    FabLabelDisabledTextColorLight
                },
                shadowColor = effectiveLabelShadowColor,
                material = material,
                modifier = Modifier.graphicsLayerWithOverflow(FabItemLayerOverflow) {
                    scaleX = scale.value
                    scaleY = scale.value
                    alpha = labelAlpha.value
                    // The origin sits on the end edge next to the button: right in LTR, left in
                    // RTL.
                    transformOrigin = TransformOrigin(if (isRtl) 0f else 1f, if (!growing) 1f else 0f)
                },
            )
            Spacer(Modifier.width(FabLabelSpacing))
        }
        // Item buttons never play haptics and stay visible; their appearance is driven entirely by
        // the item's layers.
        FloatingActionButton(
            onClick = onClick,
            modifier = Modifier.graphicsLayerWithOverflow(FabItemLayerOverflow) {
                scaleX = scale.value
                scaleY = scale.value
                alpha = buttonAlpha.value
            },
            enabled = item.enabled,
            material = material,
            hapticFeedbackEnabled = false,
            containerColor = effectiveContainerColor,
            content = { item.icon() },
        )
    }
}

/**
 * Draws a capsule label with the same shadow model as the button, using the default elevation. It
 * has an optional backdrop and stroke, and a click with no indication.
 */
@Composable
private fun ExpandableFabLabel(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean,
    fill: Color,
    textColor: Color,
    shadowColor: Color,
    material: Boolean,
    modifier: Modifier = Modifier,
) {
    val isDark = COUITheme.colorScheme.isDark
    val hasSkikoRuntimeEffect = remember { isRuntimeShaderSupported() }
    val materialEnabled = material && hasSkikoRuntimeEffect
    val backdropProvider = LocalMaterialBackdrop.current
    val backdropSpec = if (materialEnabled && backdropProvider != null) {
        ContentButtonMaterialType.Primary.backdropSpec(isDark, enabled, fill)
    } else {
        null
    }
    // The remembered backdrop is rebuilt when the provider or the spec value changes.
    val backdropModifier = if (backdropProvider != null && backdropSpec != null) {
        remember(backdropProvider, backdropSpec) { backdropProvider.materialBackdrop(backdropSpec, CircleShape) }
    } else {
        null
    }
    val labelCenterY = remember { mutableFloatStateOf(Float.NaN) }
    Box(
        modifier = modifier
            .onGloballyPositioned { labelCenterY.floatValue = it.positionInWindow().y + it.size.height / 2f }
            .dropShadow(CircleShape) {
                val elevationPx = FloatingActionButtonDefaults.ShadowElevation.toPx()
                val centerY = labelCenterY.floatValue.takeUnless { it.isNaN() } ?: 0f
                radius = FloatingActionButtonDefaults.shadowPenumbra(FloatingActionButtonDefaults.ShadowElevation).toPx()
                val offsetY = fabSpotShadowOffsetY(
                    centerY,
                    elevationPx,
                    FloatingActionButtonDefaults.ShadowLightY.toPx(),
                    FloatingActionButtonDefaults.ShadowLightZ.toPx(),
                )
                offset = Offset(0f, offsetY)
                color = shadowColor.copy(alpha = FloatingActionButtonDefaults.ShadowAlpha)
            }
            .then(backdropModifier ?: Modifier)
            .clip(CircleShape)
            .background(if (backdropModifier != null) Color.Transparent else fill)
            .then(if (materialEnabled) Modifier.fabLabelMaterialStroke(isDark) else Modifier)
            .clickable(
                interactionSource = null,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
            .padding(FabLabelInsideMargin),
        contentAlignment = Alignment.Center,
    ) {
        // Text is capped at FabLabelMaxWidth and ellipsized after two lines.
        Text(
            text = text,
            modifier = Modifier.widthIn(max = FabLabelMaxWidth),
            color = textColor,
            fontSize = FabLabelTextSize,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

/**
 * Uses the same fill and edge pipeline as the button stroke, with capsule presets picked by theme.
 * commonArray is set on both shaders after configureFloatingNavigationBarEdge runs, with the
 * button's corner weight.
 */
@Composable
private fun Modifier.fabLabelMaterialStroke(
    isDark: Boolean,
): Modifier {
    val fillShader = remember { RuntimeShader(ShadowEdgeShader.source) }
    val edgeShader = remember { RuntimeShader(ShadowEdgeShader.source) }
    val params = if (isDark) ShadowEdgePresets.contentCapsule1Dark else ShadowEdgePresets.contentCapsule1Light
    return drawWithCache {
        val radius = min(size.width, size.height) / 2f
        configureFloatingNavigationBarEdge(fillShader, size.width, size.height, radius, params)
        configureFloatingNavigationBarEdge(edgeShader, size.width, size.height, radius, params)
        val commonArray = ShadowEdgeShader.commonArray(size.width, size.height, radius, FabCornerWeight)
        fillShader.setFloatUniform("u_commonArray", commonArray)
        edgeShader.setFloatUniform("u_commonArray", commonArray)
        fillShader.splitFrameworkStroke(edgeShader)
        val fillBrush = fillShader.asBrush()
        val edgeBrush = edgeShader.asBrush()
        onDrawWithContent {
            drawRect(fillBrush)
            drawRect(edgeBrush, blendMode = frameworkEdgeBlendMode)
            drawContent()
        }
    }
}

/**
 * 根据按钮中心与光源位置计算点光源阴影的纵向偏移。
 */
fun fabSpotShadowOffsetY(
    centerY: Float,
    elevation: Float,
    lightY: Float,
    lightZ: Float,
): Float {
    // Returns 0 for no elevation, or when the light is not above the element, so the divisor is
    // always positive.
    if (elevation <= 0f || lightZ <= elevation) return 0f
    // Offset grows with distance from the light; e.g. centre 800, light Y 0, elevation 6 and light
    // Z 606 give 800 × 6 / 600 = 8 px.
    return (centerY - lightY) * elevation / (lightZ - elevation)
}
