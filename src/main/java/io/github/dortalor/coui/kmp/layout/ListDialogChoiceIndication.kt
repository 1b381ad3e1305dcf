/*
 * Supplies a Compose indication factory that gives each interaction source its own press-highlight
 * node, all drawn in one fixed color, so a row's pressed look follows its presses.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.DelegatableNode

internal class ListDialogChoiceIndication(
    private val color: Color
) : IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode {
        return ListDialogChoiceIndicationNode(
            interactionSource = interactionSource,
            color = color
        )
    }

    /**
     * Equality and hash depend only on the color, so two factories built with equal colors compare
     * as the same indication and Compose can keep the existing nodes.
     */
    override fun equals(other: Any?): Boolean = other is ListDialogChoiceIndication && other.color == color

    override fun hashCode(): Int = color.hashCode()
}
