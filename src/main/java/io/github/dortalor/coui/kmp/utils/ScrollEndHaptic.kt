package io.github.dortalor.coui.kmp.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScrollModifierNode
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.ModifierNodeElement

/**
 * Plays [CouiHapticEffect.ScrollEdge] once when a scrollable child stops at its start or end
 * while still being scrolled toward it; scrolling away from that edge arms it again.
 */
fun Modifier.scrollEndHaptic(): Modifier = this then ScrollEndHapticElement()

private class ScrollEndHapticElement : ModifierNodeElement<ScrollEndHapticNode>() {
    override fun create(): ScrollEndHapticNode = ScrollEndHapticNode()

    override fun update(node: ScrollEndHapticNode) = Unit

    // Stateless, so every instance is interchangeable and an update never happens.
    override fun equals(other: Any?): Boolean = other is ScrollEndHapticElement

    override fun hashCode(): Int = ScrollEndHapticElement::class.hashCode()
}

private class ScrollEndHapticNode : DelegatingNode(), CompositionLocalConsumerModifierNode, NestedScrollConnection {
    // True once the haptic has played for the edge currently reached.
    private var atEdge = false

    init {
        delegate(nestedScrollModifierNode(this, null))
    }

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
        val moved = consumed != Offset.Zero
        val blocked = available != Offset.Zero
        if (blocked && !moved) {
            if (!atEdge) {
                atEdge = true
                performScrollEdgeHaptic()
            }
        } else if (moved) {
            atEdge = false
        }
        return Offset.Zero
    }
}
