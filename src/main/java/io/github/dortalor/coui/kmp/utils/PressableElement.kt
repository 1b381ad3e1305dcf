/*
 * Exposes pressable as a modifier backed by a node element that carries its five arguments.
 * Compose calls create to build a PressableNode. Because data class equality covers every field,
 * Compose calls update on the existing node whenever any argument changes.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.Modifier

/**
 * Being private, this element can be built only through Modifier.pressable.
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
     * Passes the same five values as create, so a reused node ends up configured like a freshly
     * created one.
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

    override fun InspectorInfo.inspectableProperties() {
        // The inspector entry is named pressable, and each constructor field appears as its own
        // property.
        name = "pressable"
        properties["enabled"] = enabled
        properties["delay"] = delay
        properties["role"] = role
        properties["interactionSource"] = interactionSource
        properties["indicationNodeFactory"] = indicationNodeFactory
    }
}

/**
 * Tracks presses on this element and reports them to [interactionSource] (or to its own source),
 * where [indicationNodeFactory] shows them; [delay] holds a press back that long before it shows.
 */
fun Modifier.pressable(
    interactionSource: MutableInteractionSource?,
    indicationNodeFactory: IndicationNodeFactory?,
    enabled: Boolean = true,
    role: Role? = null,
    delay: Long? = null,
): Modifier = this then PressableElement(interactionSource, indicationNodeFactory, enabled, role, delay)
