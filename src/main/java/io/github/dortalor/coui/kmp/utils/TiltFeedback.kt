package io.github.dortalor.coui.kmp.utils

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.Modifier
import io.github.dortalor.coui.kmp.anim.folmeSpring
import kotlinx.coroutines.launch

/** How far a pressed surface sinks on the side that is pressed. */
private const val TiltDepth = 0.04f

/**
 * [PressFeedbackType.Tilt]: the pressed surface sinks on the side under the finger and stays up on
 * the far side, as if it tipped toward the press, and springs back on release.
 */
class TiltFeedback : IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode = TiltNode(interactionSource)

    override fun equals(other: Any?): Boolean = other is TiltFeedback

    override fun hashCode(): Int = TiltFeedback::class.hashCode()
}

private class TiltNode(private val interactionSource: InteractionSource) : Modifier.Node(), DrawModifierNode {
    private val progress = Animatable(0f)
    private var pressPosition = Offset.Unspecified

    override fun onAttach() {
        coroutineScope.launch {
            interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is PressInteraction.Press -> {
                        pressPosition = interaction.pressPosition
                        launch { progress.animateTo(1f, folmeSpring(1f, 0.25f)) { invalidateDraw() } }
                    }
                    is PressInteraction.Release, is PressInteraction.Cancel ->
                        launch { progress.animateTo(0f, folmeSpring(0.8f, 0.35f)) { invalidateDraw() } }
                }
            }
        }
    }

    override fun ContentDrawScope.draw() {
        val amount = progress.value
        if (amount <= 0f || pressPosition == Offset.Unspecified) {
            drawContent()
            return
        }
        // The far edge from the press is the pivot, so the pressed side moves the most.
        val pivot = Offset(size.width - pressPosition.x, size.height - pressPosition.y)
        val factor = 1f - TiltDepth * amount
        scale(factor, factor, pivot) { this@draw.drawContent() }
    }
}
