/*
 * Lifts an element toward a window-space top with a layer translation scaled by a 0 to 1 progress.
 * update stores a new target or expanded state and animates progress; each placement records the
 * element's window y as its resting top and translates by the gap to the target times progress,
 * and global positioning re-places it when that y moves while lifted.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.node.GlobalPositionAwareModifierNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.invalidatePlacement
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.launch

internal class SearchBarLiftNode(
    private var expanded: Boolean,
    private var targetTop: Dp,
) : Modifier.Node(), LayoutModifierNode, GlobalPositionAwareModifierNode {
    private val progress = Animatable(if (expanded) 1f else 0f)
    private var restingTop: Float = Float.NaN

    fun update(expanded: Boolean, targetTop: Dp) {
        if (this.targetTop != targetTop) {
            this.targetTop = targetTop
            invalidatePlacement()
        }
        if (this.expanded != expanded) {
            this.expanded = expanded
            // coroutineScope exists only while attached; a detached node relies on onAttach to
            // snap progress to the stored state.
            if (isAttached) {
                invalidatePlacement()
                coroutineScope.launch {
                    progress.animateTo(
                        if (expanded) 1f else 0f,
                        SearchBarDefaults.liftAnimationSpec,
                    )
                }
            }
        }
    }

    override fun onAttach() {
        coroutineScope.launch { progress.snapTo(if (expanded) 1f else 0f) }
    }

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val placeable = measurable.measure(constraints)
        val destinationTop = targetTop.toPx()
        return layout(placeable.width, placeable.height) {
            // Before coordinates exist the top falls back to the target, so translation is zero;
            // e.g. resting 300px, target 100px, progress 0.5 gives -100px.
            val top = coordinates?.positionInWindow()?.y ?: destinationTop
            restingTop = top
            // Shift from the resting position toward the target top as progress goes to 1.
            placeable.placeWithLayer(0, 0) {
                // Reading progress here lets animation frames refresh only the layer.
                translationY = (destinationTop - top) * progress.value
            }
        }
    }

    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        if (progress.value == 0f) return
        if (coordinates.positionInWindow().y == restingTop) return
        invalidatePlacement()
    }
}
