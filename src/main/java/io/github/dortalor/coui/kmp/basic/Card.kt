/*
 * Builds rounded card containers: a static card and a clickable card, both drawn by the private
 * BasicCard. The clickable card merges press, touch and hold-down signals from one interaction
 * source into a single pressed flag. In Tint mode that flag drives a 0-to-1 animatable, and a
 * lambda reading it is passed to BasicCard, which blends the base and pressed colors while
 * drawing. cardShadow turns an angle into a shadow offset and can clip the shadow on chosen sides.
 * cardListPositionOf maps an index and a count to a list position.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.effect.couiPressScale
import io.github.dortalor.coui.kmp.interfaces.HoldDownObserver
import io.github.dortalor.coui.kmp.interfaces.collectIsHeldDownAsState
import io.github.dortalor.coui.kmp.squircle.SquircleShape
import io.github.dortalor.coui.kmp.squircle.isSquircleEnabled
import io.github.dortalor.coui.kmp.squircle.squircleSurface
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.LocalContentColor
import io.github.dortalor.coui.kmp.utils.COUITouchInteraction
import io.github.dortalor.coui.kmp.utils.PressFeedbackType
import io.github.dortalor.coui.kmp.utils.TiltFeedback
import io.github.dortalor.coui.kmp.utils.couiTouchFeedback
import io.github.dortalor.coui.kmp.utils.pressable

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * 卡片组件的基础容器。
 */
@Composable
@NonRestartableComposable
fun Card(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = CardDefaults.cornerRadius,
    insideMargin: PaddingValues = CardDefaults.insideMargin,
    colors: CardColors = CardDefaults.defaultColors(),
    shadow: CardShadow? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // Passes no pressed color, so pressedColor equals color and BasicCard skips the tint layer.
    BasicCard(
        modifier = modifier,
        cornerRadius = cornerRadius,
        shadow = shadow,
        color = colors.color,
        contentColor = colors.contentColor
    ) {
        // The padding sits inside the surface, so insideMargin insets the content but not the card
        // background.
        Column(
            modifier = Modifier.padding(insideMargin),
            content = content
        )
    }
}

/**
 * 可点击卡片。
 *
 * 点击/长按使用 Compose Foundation 的 combinedClickable；按压反馈使用本库的
 * [pressable]。
 */
@Composable
fun Card(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = CardDefaults.cornerRadius,
    insideMargin: PaddingValues = CardDefaults.insideMargin,
    colors: CardColors = CardDefaults.defaultColors(),
    shadow: CardShadow? = null,
    pressFeedbackType: PressFeedbackType = PressFeedbackType.Tint,
    showIndication: Boolean = false,
    holdDownState: Boolean = false,
    onClick: (() -> Unit)? = null,
    onLongPress: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // One source is shared by combinedClickable, couiTouchFeedback, HoldDownObserver, pressable
    // and the collectors below, so every feedback path reacts to the same gestures.
    val interactionSource = remember { MutableInteractionSource() }
    // The remembered clickModifier calls these delegates, so new lambdas take effect without
    // rebuilding the modifier.
    val currentOnClick by rememberUpdatedState(onClick)
    val currentOnLongPress by rememberUpdatedState(onLongPress)
    HoldDownObserver(holdDownState, interactionSource)

    // Only Tilt builds an indication node; every other type yields null, so pressable gets no node
    // factory.
    val feedback = remember(pressFeedbackType) {
        when (pressFeedbackType) {
            PressFeedbackType.Tilt -> TiltFeedback()
            PressFeedbackType.None, PressFeedbackType.Tint,
            PressFeedbackType.Sink -> null
        }
    }

    val isPressed = interactionSource.collectIsPressedAsState().value
    val isTouched by interactionSource.collectCardTouchedAsState()
    val isHeldDown by interactionSource.collectIsHeldDownAsState()
    // The card counts as pressed while any of the three signals is active.
    val pressed = isPressed || isTouched || isHeldDown

    val usePressedTint = pressFeedbackType == PressFeedbackType.Tint
    val usePressedSink = pressFeedbackType == PressFeedbackType.Sink
    // Tint progress: 0 draws the base color and 1 draws the full pressed color.
    val pressTint = remember { Animatable(0f) }

    // Each change of pressed or of the mode restarts this block and cancels the running animation.
    LaunchedEffect(usePressedTint, pressed) {
        // Outside Tint mode the progress is reset, so a leftover tint never shows.
        if (!usePressedTint) {
            pressTint.snapTo(0f)
            return@LaunchedEffect
        }
        if (pressed) {
            pressTint.animateTo(1f, animationSpec = CardPressFeedbackSpring)
            return@LaunchedEffect
        }
        // The tint is already at rest, so there is nothing to fade.
        if (pressTint.value <= 0f) return@LaunchedEffect

        // On a quick tap the tint first keeps rising to the threshold. Released at 0.3, it climbs
        // to 0.7 and then fades. Released at 0.8, it fades at once.
        if (pressTint.value < PressedTintMinVisibleProgress) {
            try {
                pressTint.animateTo(
                    1f,
                    animationSpec = CardPressFeedbackSpring
                ) {
                    if (value >= PressedTintMinVisibleProgress) {
                        // Throwing from the per-frame block stops the climb. The catch below
                        // swallows it so the fade still runs.
                        throw CardPressTintThresholdReached()
                    }
                }
            } catch (_: CardPressTintThresholdReached) {
                // 这个内部 cancellation 表示松手已经触发短暂有色接管，不能当作真正取消。
            }
        }

        pressTint.animateTo(0f, animationSpec = CardPressFeedbackSpring)
    }

    val pressSinkModifier = if (usePressedSink) {
        Modifier.couiPressScale(pressed = pressed)
    } else {
        Modifier
    }
    // pressable gets the source only for Tilt or Sink; Tint is handled by the effect above.
    val pressableInteractionSource = if (feedback != null || usePressedSink) {
        interactionSource
    } else {
        null
    }
    val indication = if (showIndication) LocalIndication.current else null
    val hasLongPress = onLongPress != null
    // A long-press handler alone still makes the card clickable; a tap then does nothing because
    // currentOnClick is null.
    val hasClick = onClick != null || hasLongPress
    // Keyed on booleans rather than lambdas, so swapping callbacks keeps the same modifier.
    val clickModifier = remember(hasClick, hasLongPress, indication) {
        if (hasClick) {
            Modifier.combinedClickable(
                interactionSource = interactionSource,
                indication = indication,
                onLongClick = if (hasLongPress) {
                    { currentOnLongPress?.invoke() }
                } else {
                    null
                },
                onClick = { currentOnClick?.invoke() }
            ).couiTouchFeedback(interactionSource)
        } else {
            Modifier
        }
    }

    // 点击交给 combinedClickable；按压反馈由 pressable 处理。
    val pressableModifier = modifier
        .then(pressSinkModifier)
        .pressable(
            interactionSource = pressableInteractionSource,
            indicationNodeFactory = feedback
        )
    // Outside Tint mode the pressed target equals colors.color, so BasicCard draws no tint layer.
    val basicColor = if (usePressedTint) colors.pressedColor else colors.color
    // Remembering keeps one lambda instance, so BasicCard's remember keys stay stable across
    // recompositions.
    val pressTintProgress = remember(pressTint) {
        { pressTint.value }
    }

    BasicCard(
        modifier = pressableModifier,
        cornerRadius = cornerRadius,
        shadow = shadow,
        color = colors.color,
        contentColor = colors.contentColor,
        pressedColor = basicColor,
        pressProgress = pressTintProgress
    ) {
        // The click handling sits on the inner Column, inside the shadow and surface modifiers
        // applied by BasicCard.
        Column(
            modifier = Modifier
                .then(clickModifier)
                .padding(insideMargin),
            content = content
        )
    }
}

/**
 * 松手时按压色至少需显现到的进度；未达到时先补足再退场。
 */
private val PressedTintMinVisibleProgress = 0.7f

private val CardPressFeedbackSpring = spring<Float>(
    dampingRatio = Spring.DampingRatioNoBouncy,
    stiffness = 438.65f
)

/**
 * Returns the card list position implied by [index] within a list of [count] items.
 */
fun cardListPositionOf(index: Int, count: Int): CardListPosition = when {
    // Returns None for a non-positive count or an out-of-range index. With count 3, index 0 is
    // Head, 1 is Middle and 2 is Tail; with count 1 the result is Full.
    count <= 0 || index !in 0 until count -> CardListPosition.None
    count == 1 -> CardListPosition.Full
    index == 0 -> CardListPosition.Head
    index == count - 1 -> CardListPosition.Tail
    else -> CardListPosition.Middle
}

@Composable
private fun BasicCard(
    color: Color,
    contentColor: Color,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = CardDefaults.cornerRadius,
    shadow: CardShadow? = null,
    pressedColor: Color = color,
    pressProgress: () -> Float = { 0f },
    content: @Composable () -> Unit
) {
    // A shadow is drawn only when one is given and its size is positive.
    val shadowModifier = if (shadow != null && shadow.size > 0.dp) {
        val squircleEnabled = isSquircleEnabled()
        // The shadow shape follows the same squircle or rounded mode as the surface and is rebuilt
        // only when a key changes.
        remember(cornerRadius, shadow, squircleEnabled) {
            val shape = if (squircleEnabled) {
                SquircleShape(cornerRadius, COUIRoundCorner.Normal.Weight)
            } else {
                RoundedCornerShape(cornerRadius)
            }
            Modifier.cardShadow(shadow, shape)
        }
    } else {
        Modifier
    }
    // The tint layer exists only when the two colors differ.
    val tintModifier = if (pressedColor != color) {
        remember(color, pressProgress, pressedColor) {
            Modifier.drawBehind {
                // The value is read while drawing, so tint changes only redraw. The clamp keeps
                // the blend in range; at 0.5 the rectangle is halfway between the two colors.
                val progress = pressProgress().coerceIn(0f, 1f)
                drawRect(
                    color = if (progress <= 0f) {
                        color
                    } else {
                        lerp(color, pressedColor, progress)
                    }
                )
            }
        }
    } else {
        Modifier
    }
    // When tinting, the surface itself is transparent and the visible color comes from the tint
    // rectangle.
    val surfaceColor = if (pressedColor != color) Color.Transparent else color

    // Children read contentColor through LocalContentColor.
    CompositionLocalProvider(LocalContentColor provides contentColor) {
        // propagateMinConstraints passes the Box's minimum size on to the content.
        Box(
            modifier = modifier
                .semantics { isTraversalGroup = true }
                .then(shadowModifier)
                .squircleSurface(
                    color = surfaceColor,
                    cornerRadius = cornerRadius,
                    weight = COUIRoundCorner.Normal.Weight
                )
                .then(tintModifier),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = true
        ) {
            content()
        }
    }
}

private fun Modifier.cardShadow(shadow: CardShadow, shape: androidx.compose.ui.graphics.Shape): Modifier {
    // The angle is in degrees. Sine gives x and cosine gives y, so 0° shifts the shadow down and
    // 90° shifts it right; an offset of 4.dp at 90° gives roughly DpOffset(4.dp, 0.dp).
    val radians = shadow.angle * PI / 180.0
    val shadowOffset = sin(radians) to cos(radians)
    // The color's own alpha is replaced by 1, so shadow opacity comes only from CARD_SHADOW_ALPHA.
    val shadowColor = Shadow(
        radius = shadow.size * CARD_SHADOW_RADIUS_PER_SIZE,
        color = shadow.color.copy(alpha = 1f),
        offset = DpOffset(
            shadow.offset * shadowOffset.first.toFloat(),
            shadow.offset * shadowOffset.second.toFloat()
        ),
        alpha = CARD_SHADOW_ALPHA
    )

    // The clip wraps the dropShadow drawn after it. A hidden side is clipped at the card edge, so
    // no shadow shows there; other sides extend far enough to stay effectively unclipped.
    return (this then if (shadow.hideLeft || shadow.hideTop || shadow.hideRight || shadow.hideBottom) {
            Modifier.drawWithContent {
                val left = if (shadow.hideLeft) 0f else -CARD_SHADOW_CLIP_REACH
                val top = if (shadow.hideTop) 0f else -CARD_SHADOW_CLIP_REACH
                val right = if (shadow.hideRight) size.width else size.width + CARD_SHADOW_CLIP_REACH
                val bottom = if (shadow.hideBottom) size.height else size.height + CARD_SHADOW_CLIP_REACH
                clipRect(left, top, right, bottom) {
                    this@drawWithContent.drawContent()
                }
            }
        } else {
            Modifier
        }).dropShadow(shape, shadowColor)
}

/**
 * The reach used on sides that are not hidden, so their shadow is never cut.
 */
private const val CARD_SHADOW_CLIP_REACH = 100_000f
private const val CARD_SHADOW_ALPHA = 0.53333336f
private const val CARD_SHADOW_RADIUS_PER_SIZE = 0.62f

@Composable
private fun InteractionSource.collectCardTouchedAsState(): androidx.compose.runtime.State<Boolean> {
    val touched = remember { mutableStateOf(false) }
    // Collection restarts if the receiver source changes.
    LaunchedEffect(this) {
        // Each Exit removes its own Enter, so overlapping touches keep the card touched until
        // every one has exited.
        val enters = mutableListOf<COUITouchInteraction.Enter>()
        interactions.collect { interaction ->
            when (interaction) {
                is COUITouchInteraction.Enter -> enters.add(interaction)
                is COUITouchInteraction.Exit -> enters.remove(interaction.enter)
            }
            // Recomputed after every interaction, including unrelated ones, which leave the value
            // unchanged.
            touched.value = enters.isNotEmpty()
        }
    }
    return touched
}

/** Ends the press animation early once the tint is visible enough; caught by the animation that throws it. */
private class CardPressTintThresholdReached : kotlinx.coroutines.CancellationException("CardPressTintThresholdReached")
