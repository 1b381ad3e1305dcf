/*
 * Pointer-input node that forwards every event, cancel, density and view-configuration callback to
 * an inner SuspendingPointerInputModifierNode, whose handler runs the currently stored block.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.unit.IntSize

internal class ScrollBarPointerInputNode(
    private var block: suspend PointerInputScope.() -> Unit
) : DelegatingNode(), PointerInputModifierNode {

    private val pointerInputNode = delegate(
        SuspendingPointerInputModifierNode {
            // Reads the block field each time the handler starts, so a replaced block takes effect
            // only from the next start.
            block()
        }
    )

    fun update(block: suspend PointerInputScope.() -> Unit) {
        this.block = block
        // Cancels the running handler so that it restarts with the new block; without this, the
        // old block would keep handling events.
        pointerInputNode.resetPointerInputHandler()
    }

    override fun onPointerEvent(
        pointerEvent: PointerEvent,
        pass: PointerEventPass,
        bounds: IntSize
    ) {
        pointerInputNode.onPointerEvent(pointerEvent, pass, bounds)
    }

    override fun onCancelPointerInput() {
        pointerInputNode.onCancelPointerInput()
    }

    override fun onDensityChange() {
        pointerInputNode.onDensityChange()
    }

    override fun onViewConfigurationChange() {
        pointerInputNode.onViewConfigurationChange()
    }

    /**
     * Returning true lets sibling pointer-input nodes receive the same events as well.
     */
    override fun sharePointerInputWithSiblings(): Boolean = true
}
