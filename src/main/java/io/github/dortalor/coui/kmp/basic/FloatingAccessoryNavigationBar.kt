/*
 * Lays out a floating navigation capsule with optional start and end accessory buttons beside it,
 * which slide and scale in and out. The measure policy gets horizontal positions from
 * floatingAccessoryBarPositions and writes the capsule rect and new targets into
 * FloatingAccessoryBarState. A LaunchedEffect watches those targets and springs startLeft and
 * endLeft towards them, and placement reads those values each frame. When runtime shaders are
 * available, SearchBarMetaballShader.drawNeck draws a shape between the capsule and each
 * accessory. FloatingNavigationBarAccessory is a circular icon button with shader edges and a
 * press spotlight, and it swaps icons through FloatingAccessoryIcons.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.captionBar
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.effect.COUIMaterialEffect
import io.github.dortalor.coui.kmp.effect.frameworkEdgeBlendMode
import io.github.dortalor.coui.kmp.effect.LocalCOUIMaterialEffectEnabled
import io.github.dortalor.coui.kmp.effect.LocalMaterialBackdrop
import io.github.dortalor.coui.kmp.effect.ShadowEdgeShader
import io.github.dortalor.coui.kmp.effect.SpotLightShader
import io.github.dortalor.coui.kmp.effect.SpotLightState
import io.github.dortalor.coui.kmp.effect.SpotLightType
import io.github.dortalor.coui.kmp.effect.TouchMotion
import io.github.dortalor.coui.kmp.effect.couiTouchMotion
import io.github.dortalor.coui.kmp.effect.splitFrameworkStroke
import io.github.dortalor.coui.kmp.shader.RuntimeShader
import io.github.dortalor.coui.kmp.shader.asBrush
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.graphicsLayerWithOverflow

import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Layout ids that let the measure policy find its children; the capsule and large icon boxes are
 * always emitted and looked up with first, while the start and end slots are optional and looked
 * up with firstOrNull.
 */
private const val ACCESSORY_BAR_CAPSULE_ID = "floatingAccessoryBarCapsule"
private const val ACCESSORY_BAR_START_ID = "floatingAccessoryBarStart"
private const val ACCESSORY_BAR_END_ID = "floatingAccessoryBarEnd"
private const val ACCESSORY_BAR_LARGE_ICON_ID = "floatingAccessoryBarLargeIcon"
private const val ACCESSORY_HIDDEN_SCALE = 0.5f
private const val ACCESSORY_ICON_BLANK_WEIGHT = 0.05f

/**
 * Shared by both slot slides, so the start and end slots move with the same feel.
 */
internal val AccessoryBoundsSpring: SpringSpec<Float> = TouchMotion.spring(0.55f, 0.35f, 0.5f)

/**
 * Defaults to true; AccessorySlot provides false while its slot is inactive or still sliding, and
 * FloatingNavigationBarAccessory reads it to turn couiTouchMotion on or off.
 */
val LocalFloatingNavigationAccessoryTouchMotion: ProvidableCompositionLocal<Boolean> = compositionLocalOf { true }

@Composable
fun FloatingAccessoryNavigationBar(
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    visible: Boolean = true,
    startAccessoryVisible: Boolean = true,
    endAccessoryVisible: Boolean = true,
    materialEffect: Boolean = LocalCOUIMaterialEffectEnabled.current,
    showDivider: Boolean = false,
    defaultWindowInsetsPadding: Boolean = true,
    color: Color = FloatingNavigationBarDefaults.color(),
    cornerRadius: Dp = FloatingNavigationBarDefaults.CornerRadius,
    horizontalOutSidePadding: Dp = FloatingNavigationBarDefaults.HorizontalOutSidePadding,
    shadowElevation: Dp = FloatingNavigationBarDefaults.ShadowElevation,
    startAccessory: (@Composable () -> Unit)? = null,
    endAccessory: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val state = remember { FloatingNavigationBarState() }
    // Both states are remembered without keys, so the same instances live as long as this
    // composable; accessoryState holds state so it can reach the capsule's state.
    val accessoryState = remember { FloatingAccessoryBarState(state) }
    val isDark = COUITheme.colorScheme.isDark
    // A side counts as present only when it has content and is flagged visible; a side with
    // content but hidden stays composed so it can animate out.
    val hasStartItem = startAccessory != null && startAccessoryVisible
    val hasEndItem = endAccessory != null && endAccessoryVisible

    val materialBackdrop = if (materialEffect) LocalMaterialBackdrop.current else null
    // With a material backdrop the capsule gets no fill of its own, so the backdrop shows through.
    val navigationBarColor = if (materialBackdrop != null) Color.Transparent else color

    // Animates the accessory slots towards the latest targets published by the layout.
    LaunchedEffect(accessoryState) {
        // Kept outside collect so that each new targets value cancels the previous pair of slides,
        // which then restart from the current values.
        var boundsJob: Job? = null
        // targets stays null until the first measure pass has written it, so nothing animates
        // before then.
        snapshotFlow { accessoryState.targets }
            .filterNotNull()
            .collect { targets ->
                boundsJob?.cancel()
                // One parent job holds both child launches, so a single cancel stops both sides
                // together.
                boundsJob = launch {
                    launch { accessoryState.startLeft.animateTo(targets.startLeft, AccessoryBoundsSpring) }
                    launch { accessoryState.endLeft.animateTo(targets.endLeft, AccessoryBoundsSpring) }
                }
            }
    }

    LaunchedEffect(hasStartItem) {
        // Restarts whenever hasStartItem flips; the key change cancels any settle still running
        // and begins one towards the new flag.
        accessoryState.start.settleScale(hasStartItem)
    }

    LaunchedEffect(hasEndItem) {
        accessoryState.end.settleScale(hasEndItem)
    }

    // Two metaball shaders per side: the start side uses the first pair, the end side the second.
    val metaballShaders = remember(materialEffect) {
        if (materialEffect && isRuntimeShaderSupported()) {
            List(4) { RuntimeShader(SearchBarMetaballShader.source) }
        } else {
            null
        }
    }
    // Layers are passed only for a translucent bar color, which includes the transparent color
    // used under a backdrop, so the neck can be drawn with the same layers as the capsule; an
    // opaque color gives null.
    val navigationBarBackdropLayers =
        if (navigationBarColor.alpha < 1f) {
            FloatingNavigationBarDefaults.backdropSpec(isDark).let {
                listOf(it.layer1 to it.mode1, it.layer2 to it.mode2)
            }
        } else {
            null
        }

    val barModifier = modifier
        .fillMaxWidth()
        .then(
            if (defaultWindowInsetsPadding) {
                // Each windowInsetsPadding consumes the insets it applies, so the caption bar
                // padding adds only what the navigation bar padding has not already covered.
                Modifier
                    .windowInsetsPadding(WindowInsets.navigationBars.only(WindowInsetsSides.Bottom))
                    .windowInsetsPadding(WindowInsets.captionBar.only(WindowInsetsSides.Bottom))
            } else {
                Modifier
            },
        )
        .then(
            if (metaballShaders != null && (startAccessory != null || endAccessory != null)) {
                Modifier.drawWithContent {
                    // Content is drawn first so the necks lie over the capsule and the slots.
                    drawContent()
                    // Written by the measure policy during layout and read here during drawing, so
                    // it always reflects the latest placement.
                    val capsuleRect = accessoryState.capsuleRect
                    with(SearchBarMetaballShader) {
                        if (startAccessory != null) {
                            // The start side uses shaders 0 and 1 and the end side uses 2 and 3,
                            // so the two necks never share shader uniforms.
                            drawNeck(
                                metaballShaders.subList(0, 2),
                                capsuleRect,
                                accessoryState.accessoryRect(accessoryState.start, accessoryState.startLeft.value),
                                accessoryState.accessoryAlpha(accessoryState.start, accessoryState.startLeft.value),
                                navigationBarBackdropLayers,
                                color,
                            )
                        }
                        if (endAccessory != null) {
                            drawNeck(
                                metaballShaders.subList(2, 4),
                                capsuleRect,
                                accessoryState.accessoryRect(accessoryState.end, accessoryState.endLeft.value),
                                accessoryState.accessoryAlpha(accessoryState.end, accessoryState.endLeft.value),
                                navigationBarBackdropLayers,
                                color,
                            )
                        }
                    }
                }
            } else {
                Modifier
            },
        )

    // State objects are not keys because they are remembered for good; new accessory lambdas or
    // flags build a new policy and trigger a fresh measure.
    val measurePolicy = remember(horizontalOutSidePadding, startAccessory, endAccessory, hasStartItem, hasEndItem) {
        MeasurePolicy { measurables, constraints ->
            val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
            val outsidePadding = horizontalOutSidePadding.roundToPx()
            // The capsule box is always emitted, so first does not run out of candidates here.
            val capsulePlaceable = measurables.first { it.layoutId == ACCESSORY_BAR_CAPSULE_ID }
                .measure(looseConstraints)
            val startPlaceable = measurables.firstOrNull { it.layoutId == ACCESSORY_BAR_START_ID }
                ?.measure(looseConstraints)
            val endPlaceable = measurables.firstOrNull { it.layoutId == ACCESSORY_BAR_END_ID }
                ?.measure(looseConstraints)
            // Both slots use one lane width, the wider of the two, so the layout stays symmetric;
            // 48 and 40 give a lane of 48.
            val slotSize = maxOf(startPlaceable?.width ?: 0, endPlaceable?.width ?: 0)
            val width = constraints.maxWidth
            // The bar is as tall as its tallest part: a 56 px capsule with 48 px slots gives 56,
            // unless the incoming min height is larger.
            val height = maxOf(capsulePlaceable.height, slotSize, constraints.minHeight)
            // In large icon mode the capsule is centered in the space left between the slot lanes,
            // through the compact branch of floatingAccessoryBarPositions.
            val largeIconMode = state.largeIconItem() != null
            val positions = floatingAccessoryBarPositions(
                left = outsidePadding,
                right = width - outsidePadding,
                menuWidth = capsulePlaceable.width,
                slotSize = slotSize,
                spacing = outsidePadding,
                hasStart = hasStartItem,
                hasEnd = hasEndItem,
                compact = largeIconMode,
            )
            // Centers the capsule vertically; with a height of 64 and a capsule of 56 the top is
            // 4.
            val capsuleTop = (height - capsulePlaceable.height) / 2
            accessoryState.capsuleRect = Rect(
                positions.barLeft.toFloat(),
                capsuleTop.toFloat(),
                (positions.barLeft + capsulePlaceable.width).toFloat(),
                (capsuleTop + capsulePlaceable.height).toFloat(),
            )
            // The targets are rewritten on every measure, and the snapshotFlow above emits only
            // when the new value differs from the last one, which then restarts the slides.
            accessoryState.targets = FloatingAccessoryBarTargets(
                width, positions.barLeft.toFloat(), capsulePlaceable.width.toFloat(),
                positions.barMin.toFloat(),
                positions.barMax.toFloat(),
                hasStartItem, hasEndItem,
            )
            // The large icon tap area only covers the capsule while a large icon item is shown.
            val largeIconPlaceable = measurables.first { it.layoutId == ACCESSORY_BAR_LARGE_ICON_ID }.measure(
                if (largeIconMode) {
                    // A fixed size makes the tap box cover the capsule exactly; the zero size used
                    // otherwise leaves it with nothing to hit.
                    Constraints.fixed(capsulePlaceable.width, capsulePlaceable.height)
                } else {
                    Constraints.fixed(0, 0)
                },
            )
            layout(width, height) {
                capsulePlaceable.place(positions.barLeft, capsuleTop)
                // Placed after the capsule at the same origin, so it sits above the capsule for
                // hit testing and catches taps first in large icon mode.
                largeIconPlaceable.place(positions.barLeft, capsuleTop)
                // Slot x comes from the animated value, not from positions, so the slots slide
                // while the capsule jumps straight to its new place. Reading the Animatable here
                // lets each frame redo placement without measuring again.
                // A hidden slot is left unplaced once it has slid to rest, so it takes no taps.
                if (hasStartItem || accessoryState.startLeft.isRunning) {
                    // Centered vertically in the bar, like the capsule.
                    startPlaceable?.place(
                        accessoryState.startLeft.value.roundToInt(),
                        (height - startPlaceable.height) / 2,
                    )
                }
                if (hasEndItem || accessoryState.endLeft.isRunning) {
                    endPlaceable?.place(
                        accessoryState.endLeft.value.roundToInt(),
                        (height - endPlaceable.height) / 2,
                    )
                }
            }
        }
    }

    // The children are emitted in order: capsule, large icon tap box, then the optional start and
    // end slots.
    Layout(
        content = {
            Box(modifier = Modifier.layoutId(ACCESSORY_BAR_CAPSULE_ID)) {
                FloatingNavigationBarCapsule(
                    state,
                    visible,
                    materialEffect,
                    showDivider,
                    navigationBarColor,
                    cornerRadius,
                    shadowElevation,
                    materialBackdrop,
                    backgroundModifier,
                    content,
                )
            }
            Box(
                modifier = Modifier
                    .layoutId(ACCESSORY_BAR_LARGE_ICON_ID)
                    .then(
                        if (visible) {
                            // No tap handler is installed while the bar is hidden; a tap runs the
                            // large icon item's onClick only when that item exists and is enabled.
                            Modifier.pointerInput(state) {
                                detectTapGestures(
                                    onTap = {
                                        state.largeIconItem()?.takeIf { it.enabled }?.onClick?.invoke()
                                    },
                                )
                            }
                        } else {
                            Modifier
                        },
                    ),
            )
            if (startAccessory != null) {
                // Composed whenever start content exists, even when it is hidden, so it can fade
                // and slide out; active controls its semantics and touch motion.
                AccessorySlot(
                    side = accessoryState.start,
                    slot = accessoryState.startLeft,
                    state = accessoryState,
                    active = hasStartItem,
                    layoutId = ACCESSORY_BAR_START_ID,
                    content = startAccessory,
                )
            }
            if (endAccessory != null) {
                AccessorySlot(
                    side = accessoryState.end,
                    slot = accessoryState.endLeft,
                    state = accessoryState,
                    active = hasEndItem,
                    layoutId = ACCESSORY_BAR_END_ID,
                    content = endAccessory,
                )
            }
        },
        modifier = barModifier,
        measurePolicy = measurePolicy,
    )
}

/**
 * Wraps one accessory with its layout id. Scale and alpha are read inside the graphics layer
 * block, so each animation frame updates only the layer and does not recompose. An inactive slot
 * drops all semantics, so accessibility services skip it.
 */
@Composable
private fun AccessorySlot(
    side: FloatingAccessorySide,
    slot: Animatable<Float, AnimationVector1D>,
    state: FloatingAccessoryBarState,
    active: Boolean,
    layoutId: String,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier
            .layoutId(layoutId)
            .graphicsLayerWithOverflow(COUIMaterialEffect.shadowOverflow) {
                val scale = side.scale.value
                scaleX = scale
                scaleY = scale
                // Alpha depends on the slot's current x as well as the side, so the fade follows
                // the slide.
                alpha = state.accessoryAlpha(side, slot.value)
            }
            .then(if (active) Modifier else Modifier.clearAndSetSemantics { }),
    ) {
        // Touch motion is disabled while the slot is still moving.
        CompositionLocalProvider(
            LocalFloatingNavigationAccessoryTouchMotion provides
                (active && !slot.isRunning),
        ) {
            // Content reads LocalFloatingNavigationAccessoryTouchMotion, which is false while
            // inactive or moving.
            content()
        }
    }
}

/**
 * Circular accessory button. With runtime shaders it draws a press spotlight, two edge passes and
 * then the icon, and it suppresses the default indication. Without them it falls back to a plain
 * background and LocalIndication. Icon changes cross-fade between an outgoing and a current image.
 */
@Composable
fun FloatingNavigationBarAccessory(
    onClick: () -> Unit,
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    materialEffect: Boolean = LocalCOUIMaterialEffectEnabled.current,
    color: Color = FloatingNavigationBarDefaults.color(),
    iconTint: Color = FloatingAccessoryNavigationBarDefaults.iconTint(),
    shadowElevation: Dp = FloatingNavigationBarDefaults.ShadowElevation,
) {
    val isDark = COUITheme.colorScheme.isDark
    val interactionSource = remember { MutableInteractionSource() }
    val coroutineScope = rememberCoroutineScope()
    val materialBackdrop = if (materialEffect) LocalMaterialBackdrop.current else null
    val backdropModifier = if (materialBackdrop != null) {
        val spec = FloatingNavigationBarDefaults.backdropSpec(isDark)
        // The spec is rebuilt on every composition, so this cached modifier is rebuilt only when
        // the backdrop or an unequal spec comes in.
        remember(materialBackdrop, spec) {
            materialBackdrop.materialBackdrop(spec, CircleShape)
        }
    } else {
        Modifier
    }
    val availableColor = if (materialBackdrop != null) Color.Transparent else color
    // Builds two edge shaders and one spotlight shader, only when runtime shaders are supported,
    // once per materialEffect value.
    val shaders = remember(materialEffect) {
        if (materialEffect && isRuntimeShaderSupported()) {
            val baseShader = RuntimeShader(ShadowEdgeShader.source)
            val overlayShader = RuntimeShader(ShadowEdgeShader.source)
            val spotShader = RuntimeShader(SpotLightShader.source)
            Triple(baseShader, overlayShader, spotShader)
        } else {
            null
        }
    }
    val animationState = remember { SpotLightState() }
    val stroke = if (isDark) {
        FloatingNavigationBarStrokeDark
    } else {
        FloatingNavigationBarStrokeLight
    }
    val spotLightType = SpotLightType.OpaqueMedium2
    // Remembered with the first icon; later icons go through replace instead of a new monitor.
    val monitor = remember { FloatingAccessoryIcons(icon) }
    // Keyed on icon, so a newer icon cancels a replace still running in this coroutine and starts
    // its own.
    LaunchedEffect(icon) {
        if (monitor.current != icon) {
            monitor.replace(icon, materialEffect)
        }
    }
    // A disabled button never gets touch motion; an enabled one follows what its slot provides.
    val touchMotionEnabled = if (enabled) LocalFloatingNavigationAccessoryTouchMotion.current else false
    // The drop shadow comes before clip so the shadow is not cut off by the circle, and the
    // background is painted inside the clip.
    val baseModifier = modifier
        .size(FloatingAccessoryNavigationBarDefaults.AccessorySize)
        .couiTouchMotion(interactionSource, touchMotionEnabled)
        .then(
            if (shadowElevation > 0.dp) {
                Modifier.dropShadow(CircleShape, floatingNavigationBarShadow(shadowElevation))
            } else {
                Modifier
            },
        )
        .then(backdropModifier)
        .clip(CircleShape)
        .background(availableColor)
    // drawWithCache reconfigures the edge shaders only when the size changes, while the inner
    // block runs on every draw.
    val contentModifier = if (shaders != null) {
        Modifier
            .drawWithCache {
                // The corner radius is half the shorter side, so a 48 by 48 button gets 24, which
                // makes it a full circle.
                val radius = min(size.width, size.height) / 2f
                configureFloatingNavigationBarEdge(shaders.first, size.width, size.height, radius, stroke)
                configureFloatingNavigationBarEdge(shaders.second, size.width, size.height, radius, stroke)
                shaders.first.splitFrameworkStroke(shaders.second)
                val edgeBrush = shaders.first.asBrush()
                val overlayBrush = shaders.second.asBrush()
                onDrawWithContent {
                    // Progress is read during drawing, so the glow animates without recomposition;
                    // at 0 the spotlight pass is skipped.
                    val progress = animationState.progress.value
                    if (progress > 0f) {
                        val position = animationState.position.value
                        SpotLightShader.setUniforms(
                            shaders.third,
                            position.x,
                            position.y,
                            SpotLightShader.radius(progress, animationState.extinguishing),
                            spotLightType.endIntensity(isDark) * progress,
                        )
                        drawRect(
                            brush = shaders.third.asBrush(),
                            blendMode = spotLightType.blendMode(isDark),
                        )
                    }
                    // Draw order is spotlight, base edge, overlay edge with the framework blend
                    // mode, then the icon on top of all of them.
                    drawRect(brush = edgeBrush)
                    drawRect(brush = overlayBrush, blendMode = frameworkEdgeBlendMode)
                    drawContent()
                }
            }
            .pointerInput(enabled) {
                // Keyed on enabled, so the handler restarts when the flag changes; a disabled
                // button returns at once and has no glow handler.
                if (!enabled) return@pointerInput
                awaitEachGesture {
                    // requireUnconsumed is false so the glow starts even when the clickable
                    // handler has already consumed the down event.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    // Launched in the composition scope rather than the gesture scope, so the glow
                    // keeps running while the gesture loop waits for the up.
                    coroutineScope.launch { animationState.glow(down.position) }
                    // Both a lift and a cancellation lead to extinguish, so the glow never stays
                    // lit.
                    waitForUpOrCancellation()
                    coroutineScope.launch { animationState.extinguish() }
                }
            }
    } else {
        Modifier
    }
    // With shaders the spotlight takes the place of the ripple, so indication is null; otherwise
    // the theme's indication is used.
    val clickModifier = baseModifier.then(contentModifier).clickable(
        interactionSource = interactionSource,
        indication = if (shaders != null) null else LocalIndication.current,
        enabled = enabled,
        role = Role.Button,
        onClick = onClick,
    )
    Box(
        modifier = clickModifier,
        contentAlignment = Alignment.Center,
    ) {
        // An unspecified tint leaves the vector's own colors unchanged.
        val colorFilter = if (iconTint.isSpecified) ColorFilter.tint(iconTint) else null
        // Drawn only while the monitor holds an outgoing icon; it carries no content description,
        // so only the current icon is announced.
        monitor.outgoing?.let { outgoingIcon ->
            Image(
                imageVector = outgoingIcon,
                contentDescription = null,
                modifier = Modifier.graphicsLayer {
                    alpha = monitor.outgoingAlpha.value
                    scaleX = monitor.outgoingScale.value
                    scaleY = monitor.outgoingScale.value
                },
                colorFilter = colorFilter,
            )
        }
        // Drawn after the outgoing image, so the incoming icon sits on top during the swap.
        Image(
            imageVector = monitor.current,
            contentDescription = contentDescription,
            modifier = Modifier.graphicsLayer {
                alpha = monitor.incomingAlpha.value
                scaleX = monitor.incomingScale.value
                scaleY = monitor.incomingScale.value
            },
            colorFilter = colorFilter,
        )
    }
}

/**
 * Computes the horizontal positions of the capsule, the start slot and the end slot.
 */
internal fun floatingAccessoryBarPositions(
    left: Int,
    right: Int,
    menuWidth: Int,
    slotSize: Int,
    spacing: Int,
    hasStart: Boolean,
    hasEnd: Boolean,
    compact: Boolean,
): FloatingAccessoryBarPositions {
    // With no accessories the capsule is centered: with left 16, right 376 and menu 200, barLeft
    // is 16 + (360 - 200) / 2 = 96, barMin is 96, and with a slot of 48 barMax is 96 + 200 - 48 =
    // 248, just inside the capsule's right edge.
    if (!hasStart && !hasEnd) {
        val centeredLeft = left + (right - left - menuWidth) / 2
        return FloatingAccessoryBarPositions(
            barLeft = centeredLeft,
            barMin = centeredLeft,
            barMax = centeredLeft + menuWidth - slotSize,
        )
    }
    // Each present side reserves its lane plus one spacing gap; an absent side reserves nothing.
    val startWidth = if (hasStart) slotSize + spacing else 0
    val endWidth = if (hasEnd) slotSize + spacing else 0
    // In compact mode barMin and barMax sit at the outer edges: with left 16, right 376, slot 48,
    // spacing 16 and both sides present, barMin is 16 and barMax is 376 - 48 = 328.
    return if (compact) {
        val minBound = left + startWidth
        // Clamped at zero; when the menu is wider than the space left, (available - menuWidth) / 2
        // is negative and the capsule moves left of minBound. Example: minBound 80, available 376
        // - 64 - 80 = 232, and a 200 menu gives barLeft 80 + 16 = 96.
        val available = maxOf(0, right - endWidth - minBound)
        val barLeft = minBound + (available - menuWidth) / 2
        FloatingAccessoryBarPositions(
            barLeft = barLeft,
            barMin = left,
            barMax = right - slotSize,
        )
    } else {
        // The start lane, capsule and end lane are centered as one group: with the same numbers
        // the group is 328 wide, (360 - 328) / 2 = 16, so barLeft is 16 + 16 + 64 = 96, barMin is
        // 96 - 64 = 32 and barMax is 96 + 200 + 16 = 312, one gap away from the capsule on each
        // side.
        val barLeft = left + (right - left - (startWidth + menuWidth + endWidth)) / 2 + startWidth
        FloatingAccessoryBarPositions(
            barLeft = barLeft,
            barMin = barLeft - startWidth,
            barMax = barLeft + menuWidth + spacing,
        )
    }
}
