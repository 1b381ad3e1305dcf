/*
 * Supplies a Compose Indication that draws a circular press ripple plus hover and focus circles,
 * all centred on the node, beneath its content. rememberCircularPressIndication caches one factory
 * per parameter set. The factory's create fills unspecified hover and focus colours from defaults
 * picked by the press colour's luminance and builds the node. On attach the node collects the
 * interaction source and turns press, hover and focus transitions into animations, and draw reads
 * those animated values each frame.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Indication
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

import io.github.dortalor.coui.kmp.theme.COUITheme
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DrawModifierNode
import io.github.dortalor.coui.kmp.utils.StateLayerAnimator
import io.github.dortalor.coui.kmp.utils.defaultFocusLayerColor
import io.github.dortalor.coui.kmp.utils.defaultHoverLayerColor
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Ripple timing.
private const val RippleGrowDurationMillis = 225
/**
 * The fade-in is shorter than the grow, so the ripple is fully opaque while it is still expanding;
 * the fade-out runs only after both have finished.
 */
private const val RippleFadeOutDurationMillis = 150
private const val RippleFadeInDurationMillis = 75

// Fraction of the full radius the ripple starts from.
private const val RippleStartRadiusFraction = 0.6f

/**
 * Remembers a circular press [Indication].
 *
 * @param radius The ripple radius.
 * @param color The press color.
 * @param hoverColor The color used when hovering.
 * @param focusColor The color used when focused.
 */
@Composable
fun rememberCircularPressIndication(
    radius: Dp,
    color: Color = COUITheme.colorScheme.press,
    hoverColor: Color = COUITheme.colorScheme.hover,
    focusColor: Color = COUITheme.colorScheme.focus,
): Indication {
    // Keyed on all four parameters, so a new factory is built only when one of them changes.
    return remember(radius, color, hoverColor, focusColor) {
        CircularPressIndication(
            radius,
            color,
            hoverColor,
            focusColor,
        )
    }
}

/**
 * 按下时圆形扩散的 Indication，并带有悬停层与焦点层
 */
class CircularPressIndication(
    private val radius: Dp,
    private val color: Color,
    private val hoverColor: Color = Color.Unspecified,
    private val focusColor: Color = Color.Unspecified,
) : IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode {
        // 按下颜色较亮时，默认的悬停/焦点层颜色随之调整
        val isLightColor = color != Color.Unspecified && color.luminance() > 0.5f
        // Example: a white press colour has luminance 1 > 0.5, so the light defaults are used;
        // Color.Unspecified counts as not light and is never passed to luminance(). Explicit hover
        // and focus colours are kept as given.
        return CircularPressIndicationNode(
            interactionSource,
            radius,
            color,
            if (hoverColor == Color.Unspecified) defaultHoverLayerColor(isLightColor) else hoverColor,
            if (focusColor == Color.Unspecified) defaultFocusLayerColor(isLightColor) else focusColor,
        )
    }

    /**
     * Compose compares indication factories with equals to decide whether a node must be
     * recreated, so equality covers exactly the constructor values, before any defaults are filled
     * in.
     */
    override fun equals(other: Any?) = this === other || (other is CircularPressIndication &&
        radius == other.radius && color == other.color &&
        hoverColor == other.hoverColor && focusColor == other.focusColor)

    /**
     * Combines the same four fields that equals compares, so equal factories always hash alike.
     */
    override fun hashCode() =
        ((radius.hashCode() * 31 + color.hashCode()) * 31 + hoverColor.hashCode()) * 31 + focusColor.hashCode()

    private class CircularPressIndicationNode(
        private val interactionSource: InteractionSource,
        private val radius: Dp,
        private val color: Color,
        private val hoverColor: Color,
        private val focusColor: Color,
    ) : Modifier.Node(), DrawModifierNode {
        // The ripple is drawn only while alpha > 0; growth is the fraction of the radius in use,
        // from 0.6 up to 1.
        private val alpha = Animatable(0f)
        private val growth = Animatable(RippleStartRadiusFraction)
        // Holds the latest press or release coroutine, so the next press can cancel it and the
        // next release can wait for it.
        private var pressJob: Job? = null
        private val hoverLayer = StateLayerAnimator()
        private var hoverJob: Job? = null
        private val focusLayer = StateLayerAnimator()
        private var focusJob: Job? = null
        override fun onAttach() {
            // Runs in the node's coroutineScope, so collection stops when the node is detached.
            coroutineScope.launch {
                // These flags drop repeated events: a second Press while pressed, or a Release
                // with no Press before it, triggers nothing.
                var pressed = false
                var hovered = false
                var focused = false
                interactionSource.interactions.collect { interaction ->
                    when(interaction) {
                        is PressInteraction.Press -> {
                            if (!pressed) {
                                pressed = true
                                press()
                            }
                        }
                        is PressInteraction.Release,
                        is PressInteraction.Cancel -> {
                            // Cancel is handled the same way as Release, so an interrupted press
                            // still fades out.
                            if (pressed) {
                                pressed = false
                                release()
                            }
                        }
                        is HoverInteraction.Enter -> {
                            if (!hovered) {
                                hovered = true
                                // Each Enter or Exit replaces the running layer animation, so a
                                // quick Exit reverses from the layer's current value.
                                hoverJob = animateLayer(hoverJob, hoverLayer, 1f)
                            }
                        }
                        is HoverInteraction.Exit -> {
                            if (hovered) {
                                hovered = false
                                hoverJob = animateLayer(hoverJob, hoverLayer, 0f)
                            }
                        }
                        is FocusInteraction.Focus -> {
                            if (!focused) {
                                focused = true
                                focusJob = animateLayer(focusJob, focusLayer, 1f)
                            }
                        }
                        is FocusInteraction.Unfocus -> {
                            if (focused) {
                                focused = false
                                focusJob = animateLayer(focusJob, focusLayer, 0f)
                            }
                        }
                    }
                }
            }
        }

        private fun animateLayer(
            job: Job?,
            layer: StateLayerAnimator,
            target: Float
        ): Job {
            // Cancelling first means only one animation ever drives a given layer.
            job?.cancel()
            return coroutineScope.launch {
                layer.animateTo(target)
            }
        }

        // Each press restarts from 0.6 of the radius at zero alpha, even if a ripple is still
        // visible.
        private fun press() {
            // 取消上一次的按下/释放动画
            pressJob?.cancel()
            pressJob = coroutineScope.launch {
                growth.snapTo(RippleStartRadiusFraction)
                alpha.snapTo(0f)
                // Grows alongside the fade-in; as a child of pressJob it keeps that job active
                // until the 225 ms grow ends.
                launch {
                    growth.animateTo(1f, tween(RippleGrowDurationMillis, easing = FastOutSlowInEasing))
                }
                alpha.animateTo(1f, tween(RippleFadeInDurationMillis, easing = LinearEasing))
            }
        }

        // Takes the old job before replacing it, so the new release coroutine can join the press
        // it follows.
        private fun release() {
            val previousJob = pressJob
            pressJob = coroutineScope.launch {
                // 等按下动画结束后再淡出
                previousJob?.join()
                alpha.animateTo(0f, tween(RippleFadeOutDurationMillis, easing = LinearEasing))
            }
        }

        // Layers are drawn in the order hover, focus, ripple, and drawContent comes last, so the
        // content always stays on top.
        override fun ContentDrawScope.draw() {
            // Converted every frame. Example: with r = 40 px, the ripple starts at 24 px and grows
            // to 40 px, while the hover and focus circles always use the full 40 px.
            val r = radius.toPx()
            // 悬停层
            hoverLayer.value.takeIf { it > 0f }?.let {
                // Skipped at zero; the alpha is clamped to 0..1 before it is passed to drawCircle.
                drawCircle(
                    color = hoverColor,
                    radius = r,
                    center = center,
                    alpha = it.coerceIn(0f, 1f),
                )
            }
            // 焦点层
            focusLayer.value.takeIf { it > 0f }?.let {
                // Drawn over the hover circle, so when both are active their colours blend.
                drawCircle(
                    color = focusColor,
                    radius = r,
                    center = center,
                    alpha = it.coerceIn(0f, 1f),
                )
            }

            // 自定义按下层（只动画半径和透明度）
            alpha.value.takeIf { it > 0f }?.let {
                // center 来自 ContentDrawScope，即所附着节点的布局中心
                drawCircle(
                    color = color,
                    radius = r * growth.value,
                    center = center,
                    alpha = it.coerceIn(0f, 1f),
                )
            }
            // 绘制子内容（图标/文字等）
            drawContent()
        }
    }
}
