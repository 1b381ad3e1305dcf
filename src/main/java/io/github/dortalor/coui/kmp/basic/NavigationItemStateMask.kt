/*
 * Draws hover and focus highlights behind a navigation item as rounded rectangles whose opacity
 * follows two spring-animated progress values. The modifier keeps both values in remembered
 * Animatables. A launched effect listens to the interaction source and pushes each value toward 1
 * on hover or focus, and back to 0 once no matching interaction remains. The drawBehind block
 * reads both values on every draw. When the item is disabled, both values jump straight to 0, and
 * the two layers share one geometry, with hover painted first and focus on top.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.effect.TouchMotion
import io.github.dortalor.coui.kmp.theme.COUITheme
import kotlinx.coroutines.launch

/**
 * Used as both Animatables' visibility threshold and also passed as the spring's third argument,
 * so one tolerance governs all four animations.
 */
private const val NAVIGATION_ITEM_MASK_THRESHOLD: Float = 0.001f

private val NavigationItemMaskSpring: SpringSpec<Float> =
    TouchMotion.spring(
        0.30f,
        0f,
        NAVIGATION_ITEM_MASK_THRESHOLD,
    )

@Composable
fun Modifier.navigationItemStateMask(
    interactionSource: InteractionSource,
    enabled: Boolean,
    cornerRadius: Dp,
    horizontalInset: Dp = 0.dp,
): Modifier {
    // Remembered without keys, so the progress value survives recomposition and a change of
    // interaction source; it is read as the hover layer's alpha.
    val hoverProgress = remember {
        Animatable(
            initialValue = 0f,
            visibilityThreshold = NAVIGATION_ITEM_MASK_THRESHOLD,
        )
    }
    val focusProgress = remember {
        Animatable(
            initialValue = 0f,
            visibilityThreshold = NAVIGATION_ITEM_MASK_THRESHOLD,
        )
    }
    val hoverColor = COUITheme.colorScheme.hover
    val focusColor = COUITheme.colorScheme.focus

    // A change of either key cancels the previous collector along with its child animations, and
    // the tracking lists start empty again.
    LaunchedEffect(interactionSource, enabled) {
        if (enabled) {
            // Each Enter is kept so overlapping hovers hold the mask on until the last matching
            // Exit arrives.
            val hoverInteractions = mutableListOf<HoverInteraction.Enter>()
            val focusInteractions = mutableListOf<FocusInteraction.Focus>()
            interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is HoverInteraction.Enter -> {
                        hoverInteractions.add(interaction)
                        // Animating in a child coroutine keeps collection running, and a new
                        // animateTo on the same Animatable cancels the one already in progress.
                        launch {
                            hoverProgress.animateTo(
                                targetValue = 1f,
                                animationSpec = NavigationItemMaskSpring,
                            )
                        }
                    }

                    is HoverInteraction.Exit -> {
                        // An Exit whose Enter was never recorded, for example one collected before
                        // a restart, leaves the list as it was.
                        hoverInteractions.remove(interaction.enter)
                        if (hoverInteractions.isEmpty()) {
                            launch {
                                hoverProgress.animateTo(
                                    targetValue = 0f,
                                    animationSpec = NavigationItemMaskSpring,
                                )
                            }
                        }
                    }

                    is FocusInteraction.Focus -> {
                        focusInteractions.add(interaction)
                        launch {
                            focusProgress.animateTo(
                                targetValue = 1f,
                                animationSpec = NavigationItemMaskSpring,
                            )
                        }
                    }

                    is FocusInteraction.Unfocus -> {
                        focusInteractions.remove(interaction.focus)
                        if (focusInteractions.isEmpty()) {
                            launch {
                                focusProgress.animateTo(
                                    targetValue = 0f,
                                    animationSpec = NavigationItemMaskSpring,
                                )
                            }
                        }
                    }
                }
            }
        } else {
            // While disabled, no interactions are collected, and both masks vanish at once without
            // animating.
            hoverProgress.snapTo(0f)
            focusProgress.snapTo(0f)
        }
    }

    return drawBehind {
        // A spring can overshoot its target, so values are clamped to 0..1 before being used as
        // alpha.
        val hover = hoverProgress.value.coerceIn(0f, 1f)
        val focus = focusProgress.value.coerceIn(0f, 1f)
        if (hover <= 0f && focus <= 0f) return@drawBehind

        // The mask is inset horizontally on both sides and spans the full height.
        val insetPx = horizontalInset.toPx()
        // With a width of 100px and an inset of 8px, the mask is 84px wide; an inset above half
        // the width gives 0 instead of a negative width.
        val maskWidth = (size.width - insetPx * 2f).coerceAtLeast(0f)
        val maskSize = Size(maskWidth, size.height)
        val maskOffset = Offset(insetPx, 0f)
        // The radius is capped at half the shorter side, so an 84x40 mask with a 24px radius uses
        // 20px and becomes a pill.
        val cornerPx = cornerRadius.toPx().coerceAtMost(maskSize.minDimension / 2f)
        val cornerRadiusPx = CornerRadius(cornerPx)

        if (hover > 0f) {
            drawRoundRect(
                color = hoverColor,
                topLeft = maskOffset,
                size = maskSize,
                cornerRadius = cornerRadiusPx,
                alpha = hover,
            )
        }
        // Focus is drawn after hover, so when both are active the focus color sits on top.
        if (focus > 0f) {
            drawRoundRect(
                color = focusColor,
                topLeft = maskOffset,
                size = maskSize,
                cornerRadius = cornerRadiusPx,
                alpha = focus,
            )
        }
    }
}
