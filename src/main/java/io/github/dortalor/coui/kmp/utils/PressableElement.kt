package io.github.dortalor.coui.kmp.utils

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.semantics.Role

/**
 * Data-class equality means an unchanged set of arguments skips update on recomposition.
 */
private data class PressableElement(
    private val interactionSource: MutableInteractionSource?,
    private val indicationNodeFactory: IndicationNodeFactory?,
    private val enabled: Boolean,
    private val role: Role?,
    private val delay: Long?,
) : ModifierNodeElement<PressableNode>() {
    override fun create(): PressableNode = PressableNode(
        interactionSource = interactionSource,
        indicationNodeFactory = indicationNodeFactory,
        enabled = enabled,
        role = role,
        delay = delay,
    )

    /**
     * The existing node is updated in place, so it keeps its state across argument changes.
     */
    override fun update(node: PressableNode) {
        node.update(
            interactionSource = interactionSource,
            indicationNodeFactory = indicationNodeFactory,
            enabled = enabled,
            role = role,
            delay = delay,
        )
    }

    /**
     * These values appear only in layout inspection tools.
     */
    override fun InspectorInfo.inspectableProperties() {
        name = "pressable"
        properties["enabled"] = enabled
        properties["delay"] = delay
        properties["role"] = role
        properties["interactionSource"] = interactionSource
        properties["indicationNodeFactory"] = indicationNodeFactory
    }
}
